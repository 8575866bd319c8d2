/*
 * Pairs a recording's url with the month text shown and filtered.
 */
package dalrovia.singh.livekirtan;

class RecordedKirtan {
    String url, month;

    public RecordedKirtan(String url, String month) {
        this.url = url;
        this.month = month;
    }
}
