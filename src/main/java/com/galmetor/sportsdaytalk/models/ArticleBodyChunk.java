/*
 * Realm-persisted piece of an article body, stored as text, image, embed or code, and turned into
 * content for a hybrid web view. The kind is stored as the enum name string. The constructor
 * rewrites the width parameter in code chunks whose source contains a particular shared-video
 * path. getHTMLForArticle maps each kind to wrapped HTML or a native view, or to null when there
 * is nothing to show. Text chunks get every table nested in two wrapper divs. getParagraphCount
 * counts p elements in text chunks, and Article sums those counts.
 */
package com.galmetor.sportsdaytalk.models;

import android.content.Context;

import com.galmetor.sportsdaytalk.GalvestonApplication;
import com.galmetor.sportsdaytalk.views.NativeViewHelper;
import com.welvotec.library.hybridwebview.HybridWebView;
import com.welvotec.library.hybridwebview.NativeView;
import com.welvotec.library.hybridwebview.NativeViewOrHtml;
import com.welvotec.library.utils.Utils;

import io.realm.RealmList;
import io.realm.RealmObject;

import java.util.Locale;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Attributes;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.parser.Tag;
import org.jsoup.select.Elements;

public class ArticleBodyChunk extends RealmObject {

    public enum Type {
        text, image, embed, code
    }

    /**
     * Enum name of the chunk kind; getType converts it back with valueOf, which throws on a name
     * that is not an enum constant.
     */
    private String typeString;
    private String source;
    private RealmList<Image> images;
    private ArticleBodyEmbedDetails embedDetails;

    public ArticleBodyChunk() {}

    public ArticleBodyChunk(Type type,String source,
                            RealmList<Image> images, ArticleBodyEmbedDetails embedDetails)
    {
        this.typeString = type.toString();
        this.source = source;
        this.images = images;
        this.embedDetails = embedDetails;

        // Runs after typeString is assigned, since getType reads that field.
        if(getType() == Type.code) {
            hackBrokenCodeChunks();
        }
    }

    public Type getType() { return typeString != null ? Type.valueOf(typeString) : null; }

    public String getSource() { return source; }

    public RealmList<Image> getImages() {
        return images;
    }

    // View
    public NativeViewOrHtml getHTMLForArticle(Article article, HybridWebView webView) {
        final Type type = this.getType();
        if(type == Type.text) {
            String html = String.format(Locale.US,"<div class=\"galveston-text\">%s</div>",
                    this.source);
            html = wrapTablesOnHtml(html);
            return new NativeViewOrHtml(html);
        } else if(type == Type.embed) {
            if(this.source != null && embedDetails != null) {
                String html = embedDetails.getHtml();
                return new NativeViewOrHtml(html);
            }
        } else if(type == Type.image) {
            if(this.images != null && this.images.size() > 0) {
                // A chunk holding only the image equal to the article's primary image returns null
                // and is not rendered inline.
                if(images.size() == 1 && this.images.first().equals(article.getPrimaryImage())) {
                    return null;
                }
                NativeView nativeView = NativeViewHelper.articleInlinePhotoView(article, this.images, webView);
                if(nativeView != null) {
                    return new NativeViewOrHtml(nativeView);
                }
            }
        } else if(type == Type.code) {
            String html = String.format(Locale.US, "<div class=\"galveston-code\">%s</div>",
                            this.source);
            return new NativeViewOrHtml(html);
        }

        return null;
    }

    /**
     * Turns each table into div.galveston-table > div.galveston-table-wrapper > table. Jsoup.parse
     * adds html, head and body elements, so the result is a full document; returning the input
     * unchanged when there are no tables avoids that wrapping.
     */
    private String wrapTablesOnHtml(String html) {
        // Parse
        Document document = Jsoup.parse(html);
        Elements elements = document.select("table");
        int numTables = elements.size();

        // Don't mess with the return string if there aren't tables
        if(numTables <= 0) {
            return html;
        }

        // Rebuild tables
        for(Element table : elements) {
            // replaceWith needs a parent, so a detached table is skipped.
            if(table.parent() == null) continue;

            // Build outer div
            Attributes outterDivAttributes = new Attributes();
            outterDivAttributes.put("class", "galveston-table");

            // Build article wrapper for CSS
            Attributes wrapperDivAttributes = new Attributes();
            wrapperDivAttributes.put("class", "galveston-table-wrapper");

            // Build inner divs
            Element outterDiv = new Element(Tag.valueOf("div"), "", outterDivAttributes);
            Element wrapperDiv = new Element(Tag.valueOf("div"), "", wrapperDivAttributes);

            // Rebuild
            table.replaceWith(outterDiv);
            wrapperDiv.appendChild(table);
            outterDiv.appendChild(wrapperDiv);
        }

        return document.html();
    }

    /**
     * Every "&width=" followed by digits, including "&width=" with no digits, is replaced with the
     * screen width converted by Utils.dpFromPixels. The source field itself is overwritten.
     */
    private void hackBrokenCodeChunks() {
        // Patch the width in MLB embedded video URLs to the device width in dp.

        if(source == null) return;

        String mlbVideoUrl = "m.mlb.com/shared/video";
        if(source.contains(mlbVideoUrl)) {
            Context context = GalvestonApplication.getInstance().getApplicationContext();
            int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
            int recommendedWidth = Utils.dpFromPixels(screenWidth, context);
            String find = "&width=[0-9]*";
            String replace = String.format(Locale.US, "&width=%d", recommendedWidth);
            source = source.replaceAll(find, replace);
        }
    }

    // Paragraph Count
    public int getParagraphCount() {
        // Chunks with no source and every non-text chunk count as zero paragraphs.
        if (this.getSource() == null) return 0;
        if(this.getType() != Type.text) return 0;

        Document document = Jsoup.parse(this.getSource());
        if(document == null) return 0;

        // Counts every p element in the parsed source, nested ones included.
        Elements bodyChunkParagraphs = document.select("p");
        if(bodyChunkParagraphs != null) return bodyChunkParagraphs.size();

        return 0;
    }
}
