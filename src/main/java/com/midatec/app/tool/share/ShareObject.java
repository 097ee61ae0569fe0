/*
 * Bundles the title, link, description and image link that the share helpers put into their share
 * requests.
 */
package com.midatec.app.tool.share;

public class ShareObject {
    public String title;//标题
    public String url;//链接
    public String dec;//描述
    public String urlImage;//图片链接

    public ShareObject(String title, String url, String urlimage, String dec) {
        this.title = title;
        this.url = url;
        this.urlImage = urlimage;
        this.dec = dec;
    }
}
