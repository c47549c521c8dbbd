/*
 * Describes a user-placed overlay and lets Jackson build it from JSON or save it back to JSON.
 * Only members marked with JsonProperty are mapped, and the constructor's named parameters take
 * the matching JSON keys. The constructor sets the inherited text, colour, font and label fields
 * as well as this class's own. The fields it does not take keep Java defaults until set directly.
 */
package com.duanqu.struct.project;

import android.graphics.Matrix;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect(fieldVisibility = Visibility.NONE, setterVisibility = Visibility.NONE, getterVisibility = Visibility.NONE, isGetterVisibility = Visibility.NONE)
public class DIYOverlayDescriptor extends Text implements Serializable  {

/**
 * A fixed id, so Java serialization does not derive one from the class layout.
 */
private static final long serialVersionUID = -4514700931612554217L;
	
    @JsonProperty
    public String uri;
	
    @JsonProperty
    public long id;
    
    /**
     * Start and end are stored as given; nothing here checks that start is not after end.
     */
    @JsonProperty
    public long start;
    @JsonProperty
    public long end;
    @JsonProperty
    public boolean isTrack;
    @JsonProperty
    public float showDotteWhenArrivedMin;
    @JsonProperty
    public Matrix transform;
    @JsonProperty
    public Matrix transformFromFinger;
    @JsonProperty
    public Matrix dotteMatrix;
    @JsonProperty
    public boolean mirror;
    @JsonProperty
    public Matrix dragTransform;
    @JsonProperty
    public boolean isTextOnly;
    @JsonProperty
    public int faceId;
    
    /**
     * Fields missing from this list, such as id, isTrack, dotteMatrix and dragTransform, stay 0,
     * false or null.
     */
    public DIYOverlayDescriptor(@JsonProperty("uri") String uri,
            @JsonProperty("transform") Matrix transform, @JsonProperty("text") String text,
            @JsonProperty("textColor") int textColor, @JsonProperty("textLabelColor") int textLabelColor,
            @JsonProperty("start") long start, @JsonProperty("end") long end,
            @JsonProperty("fontId") long fontId, @JsonProperty("faceId") int faceId, 
            @JsonProperty("isTextOnly") boolean isTextOnly,
            @JsonProperty("mirror") boolean mirror, 
            @JsonProperty("hasTextLabel") boolean hasTextLabel) {

        super();

        this.uri        = uri;
        // Stores the caller's Matrix by reference, so later changes to it show up in this overlay.
        this.transform  = transform;
        this.start      = start;
        this.end        = end;
        // text, textColor, fontId, hasTextLabel, textLabelColor and textAlignment are not declared
        // here and come from Text.
        this.text       = text;
        this.textColor  = textColor;
        this.mirror     = mirror;
        this.isTextOnly = isTextOnly;
        this.fontId     = fontId;
        this.faceId     = faceId;
        this.hasTextLabel = hasTextLabel;
        this.textLabelColor = textLabelColor;
        // Every overlay built through this constructor gets alignment 1, whatever the JSON held,
        // because there is no parameter for it.
        this.textAlignment = 1;
    }

}
