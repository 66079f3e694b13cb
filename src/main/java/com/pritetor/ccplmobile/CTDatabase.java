/*
 * Holds one database entry's text fields; generateAllText joins them into allText, with link and
 * app link run together without a space.
 */
package com.pritetor.ccplmobile;

public class CTDatabase {
    public String databaseDescription;
    public String databaseName;
    public String databaseLink;
    public String databaseAppLink;
    public String databaseSubject;
    public String allText;

    public void generateAllText() {
        this.allText = this.databaseDescription + " " + this.databaseName +
                " " + this.databaseLink + this.databaseAppLink + " " + this.databaseSubject;
    }

}
