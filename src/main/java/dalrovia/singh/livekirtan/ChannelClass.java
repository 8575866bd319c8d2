/*
 * Plain data holder for one channel row, with package-visible fields set once through the
 * constructor and read directly by other classes.
 */
package dalrovia.singh.livekirtan;

/**
 * One channel row: a server channel, a stations table row or one of the two fixed rows of the
 * main screen. The Punjabi fields hold the labels shown when the language is 1.
 */
public class ChannelClass {
    /**
     * The tests treat an id of -100 at position 0 of the channel list as the sign that the fixed
     * rows are in place.
     */
    int id;
    String name;
    String address;
    String url;
    String logo;
    String type;
    int number;
    String namePun;
    String addressPun;
    String typePun;

    public ChannelClass(int id, String name, String address, String url, String logo, String type, int number,
                        String namePun, String addressPun, String typePun) {
        this.id = id;
        this.name = name;
        this.address = address;
        this.url = url;
        this.logo = logo;
        this.type = type;
        this.number = number;
        this.namePun = namePun;
        this.addressPun = addressPun;
        this.typePun = typePun;
    }
}
