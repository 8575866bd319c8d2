/*
 * Holds a label paired with a value, both strings.
 */
package dalrovia.singh.livekirtan;

class Item {
    String label,value;

    public Item(String label, String value) {
        this.label = label;
        this.value = value;
    }
}
