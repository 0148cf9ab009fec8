package com.calravel.pma.feature.pbs.tvss.data.net.dto;

/**
 * One picture of a listing as TVSS sends it: its URL, its kind (e.g. "Mezzanine") and its ratio.
 */
public class Image {
    public String image;
    public String type;
    public String ratio;

    /**
     * A field-by-field copy. Used as an ImageMapper, it gives copied listings their own Image
     * objects.
     */
    public Image copy() {
        final Image copy = new Image();
        copy.image = image;
        copy.type = type;
        copy.ratio = ratio;
        return copy;
    }
}
