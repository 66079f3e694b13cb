package ctsearchmanager;

/**
 * One catalog record as a search or an ISBN lookup returns it. The title comes URL-encoded;
 * coverImage is a URL or empty, and link is where a digital item is read or played.
 */
public class CTSearchResult {
    public String recordId;
    /**
     * The title must be URL-decoded before display, because spaces and punctuation arrive
     * percent-encoded.
     */
    public String title;
    public String author;
    public String publisher;
    public String material;
    public String coverImage;
    public boolean isDigital;
    public String link;
}
