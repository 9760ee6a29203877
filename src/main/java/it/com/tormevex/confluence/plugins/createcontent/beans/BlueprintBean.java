/*
 * Describes a blueprint module with create-result and index-key attributes and a list of
 * content-template refs; withContentRef appends a ref and returns this blueprint so calls chain,
 * and endAdd then returns to the plugin.
 */
package it.com.tormevex.confluence.plugins.createcontent.beans;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;

/**
 * A content blueprint module: its index template and the refs to its content templates.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class BlueprintBean extends AbstractModuleBean {

    /**
     * Marshalled as the create-result attribute; a null value leaves the attribute out.
     */
    @XmlAttribute(name = "create-result")
    private String createResult;
    @XmlAttribute(name = "index-key")
    private String indexTemplateKey;
    /**
     * Each ref becomes a nested content-template element carrying a ref attribute and any nested
     * refs.
     */
    @XmlElement(name = "content-template")
    private List<ContentTemplateRefBean> children = new ArrayList<>();

    private BlueprintBean() {
    }

    BlueprintBean(AtlassianPluginBean plugin, String key, String i18nNameKey, String createResult, String indexTemplateKey) {
        super(plugin, key, i18nNameKey);
        this.createResult = createResult;
        this.indexTemplateKey = indexTemplateKey;
    }

    public String getCreateResult() {
        return createResult;
    }

    public void setCreateResult(String createResult) {
        this.createResult = createResult;
    }

    public String getIndexTemplateKey() {
        return indexTemplateKey;
    }

    /** The live list: removing from it changes what is marshalled. */
    public List<ContentTemplateRefBean> getChildren() {
        return children;
    }

    /**
     * Refs keep call order, and a ref is not checked against the plugin's templates.
     */
    public BlueprintBean withContentRef(String ref) {
        children.add(new ContentTemplateRefBean(ref));
        return this;
    }
}
