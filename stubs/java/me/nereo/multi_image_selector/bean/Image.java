// Stand-in for multi_image_selector's Image bean: one picture on the device, by file path.
package me.nereo.multi_image_selector.bean;

public class Image {

    public String path;

    public Image(String path) {
        this.path = path;
    }
}
