package it.com.tormevex.confluence.plugins.createcontent.beans;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

/**
 * A space blueprint module; its first content template ref is the homepage.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class SpaceBlueprintBean extends AbstractModuleBean {

    @XmlElement(name = "content-template")
    private List<ContentTemplateRefBean> children = new ArrayList<>();

    private SpaceBlueprintBean() {
    }

    SpaceBlueprintBean(AtlassianPluginBean plugin, String key, String i18nNameKey) {
        super(plugin, key, i18nNameKey);
    }

    /** The live list: removing from it changes what is marshalled. */
    public List<ContentTemplateRefBean> getChildren() {
        return children;
    }

    public SpaceBlueprintBean addContentRef(String ref) {
        children.add(new ContentTemplateRefBean(ref));
        return this;
    }
}
