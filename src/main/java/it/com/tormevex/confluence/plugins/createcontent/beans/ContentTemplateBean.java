/*
 * Describes a content-template module whose resources are marshalled as resource elements in the
 * order added; withResourceBean returns the template, so several resources can be chained before
 * endAdd.
 */
package it.com.tormevex.confluence.plugins.createcontent.beans;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

/**
 * A content-template module with its resources.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class ContentTemplateBean extends AbstractModuleBean {

    @XmlElement(name = "resource")
    private List<ResourceBean> resources = new ArrayList<>();

    /**
     * Used by JAXB only; leaves the key, name key and plugin null.
     */
    private ContentTemplateBean() {
    }

    ContentTemplateBean(AtlassianPluginBean plugin, String key, String i18nNameKey) {
        super(plugin, key, i18nNameKey);
    }

    public ContentTemplateBean withResourceBean(String name, String type, String location) {
        resources.add(new ResourceBean(name, type, location));
        return this;
    }
}
