/*
 * Holds the parsed pieces of a post body as plain element objects, one subclass per kind. Each
 * subclass constructor sets its type tag to the same string PostContentParser matches. Sections
 * and lists hold child elements, and every field is kept as a raw string, including sizes and
 * flags.
 */
package com.valsaro.minebex.forum.post;

import java.util.ArrayList;
import java.util.List;

public class PostContent {
    public static class PostElement{
        /**
         * Protected and set only in subclass constructors, so each element's type is fixed by its
         * class.
         */
        protected String type;
        /**
         * Filled from the JSON content key wherever the parser reads one; video elements leave it
         * null.
         */
        public String content;

        public String getType() {
            return type;
        }
    }

    public static class TextElement extends PostElement{
        public TextElement(){
            type = "text";
        }
    }

    public static class DividerElement extends PostElement{
        public DividerElement(){
            // devision, spelled as here, is the tag the parser matches.
            type = "devision";
        }
    }

    public static class ListElement extends PostElement{
        /**
         * The parser replaces this with a new list of text, link and gif children.
         */
        public List<PostElement> items = new ArrayList<>();
        public ListElement(){
            type = "list";
        }
    }

    public static class SectionElement extends PostElement{
        /**
         * Replaced in the same way as ListElement.items.
         */
        public List<PostElement> children = new ArrayList<>();
        public SectionElement(){
            type = "section";
        }
    }

    public static class LinkElement extends PostElement{
        public String text;
        public LinkElement(){
            type = "link";
        }
    }

    public static class ProductElement extends PostElement{
        public String imageUrl;
        public String title;
        public String price;
        public ProductElement(){
            type = "product";
        }
    }

    public static class ImageElement extends PostElement{
        public String width;
        public String height;
        public String title;
        public ImageElement(){
            type = "image";
        }
    }

    public static class VideoElement extends PostElement{
        public String videoId;
        public String previewUrl;
        public String width;
        public String height;
        public String fullScreen;
        public String autoPlay;
        public VideoElement(){
            type = "video";
        }
    }

    public static class GifElement extends PostElement{
        public String gifId;
        public GifElement(){
            type = "gif";
        }
    }
}
