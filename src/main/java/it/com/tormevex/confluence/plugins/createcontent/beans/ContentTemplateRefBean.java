package it.com.tormevex.confluence.plugins.createcontent.beans;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;

/**
 * A reference to a content template by its key, with nested refs.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class ContentTemplateRefBean {

    @XmlAttribute
    private String ref;
    @XmlElement(name = "content-template")
    private List<ContentTemplateRefBean> children = new ArrayList<>();

    private ContentTemplateRefBean() {
    }

    ContentTemplateRefBean(String ref) {
        this.ref = ref;
    }

    public String getRef() {
        return ref;
    }

    /** The live list: removing from it changes what is marshalled. */
    public List<ContentTemplateRefBean> getChildren() {
        return children;
    }

    /** Adds a nested ref and returns it. */
    public ContentTemplateRefBean addContentRef(String ref) {
        ContentTemplateRefBean child = new ContentTemplateRefBean(ref);
        children.add(child);
        return child;
    }
}
