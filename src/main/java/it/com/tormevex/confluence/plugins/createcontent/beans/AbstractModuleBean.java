/*
 * Holds the key and i18n name key that the modules of the descriptor marshal as XML attributes,
 * plus the owning plugin, which is left out of marshalling.
 */
package it.com.tormevex.confluence.plugins.createcontent.beans;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlTransient;

/**
 * A module of a plugin descriptor: its key and name key. endAdd() goes back to the plugin.
 */
@XmlTransient
@XmlAccessorType(XmlAccessType.FIELD)
public abstract class AbstractModuleBean {

    /**
     * Kept out of the XML so that marshalling does not walk from a module back to its plugin and
     * round again.
     */
    @XmlTransient
    private AtlassianPluginBean plugin;
    @XmlAttribute
    private String key;
    @XmlAttribute(name = "i18n-name-key")
    private String i18nNameKey;

    /**
     * No-argument constructor for JAXB; leaves every field null.
     */
    AbstractModuleBean() {
    }

    AbstractModuleBean(AtlassianPluginBean plugin, String key, String i18nNameKey) {
        this.plugin = plugin;
        this.key = key;
        this.i18nNameKey = i18nNameKey;
    }

    public String getKey() {
        return key;
    }

    public String getI18nNameKey() {
        return i18nNameKey;
    }

    public void setI18nNameKey(String i18nNameKey) {
        this.i18nNameKey = i18nNameKey;
    }

    public AtlassianPluginBean endAdd() {
        return plugin;
    }
}
