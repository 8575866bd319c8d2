/*
 * Plain data holder that FetchRozanaEkShabadHistoryList fills and RozanaEkShabadHistoryListAdapter
 * shows; the constructor takes url first.
 */
package dalrovia.singh.livekirtan;

/**
 * One past Rozana Ek Shabad: its audio url, its shabad id and the date it was the day's shabad.
 */
public class RozanShabadHistoryItem {
    String url;
    String shabadId;
    String date;

    public RozanShabadHistoryItem(String url, String shabadId, String date) {
        this.url = url;
        this.shabadId = shabadId;
        this.date = date;
    }
}
