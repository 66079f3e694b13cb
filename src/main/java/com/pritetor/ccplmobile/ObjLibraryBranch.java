/*
 * Public string fields with no behaviour describing one library branch.
 */
package com.pritetor.ccplmobile;

public class ObjLibraryBranch {
    public String branchCode;
    public String branchName;
    public String branchAddress;
    public String branchPhone;
    public String branchImage;
    public String branchHours;
}
