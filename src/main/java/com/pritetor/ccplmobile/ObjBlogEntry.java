/*
 * Public string fields with no behaviour, one set per blog post.
 */
package com.pritetor.ccplmobile;

public class ObjBlogEntry {

    public String postTitle;
    public String postDate;
    public String postImage;
    public String postLink;
    public String postDescription;
}
