/*
 * Models the root element of a plugin descriptor: key and name as attributes, a plugin-info
 * element, then the content-template, blueprint and space-blueprint elements. Each add method
 * creates a module bound to this plugin, appends it and returns it, so callers configure the
 * module and call its endAdd to chain back here. The getters return the live lists, so changes
 * made through them change what is marshalled.
 */
package it.com.tormevex.confluence.plugins.createcontent.beans;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * A plugin descriptor (atlassian-plugin.xml) with content templates, blueprints and space
 * blueprints, built in code and marshalled with JAXB.
 */
@XmlRootElement(name = "atlassian-plugin")
@XmlAccessorType(XmlAccessType.FIELD)
public class AtlassianPluginBean {

    @XmlAttribute
    private String key;
    @XmlAttribute
    private String name;
    /**
     * Set by the public constructor; only the JAXB constructor leaves it null.
     */
    @XmlElement(name = "plugin-info")
    private PluginInfo pluginInfo;
    @XmlElement(name = "content-template")
    private List<ContentTemplateBean> contentTemplates = new ArrayList<>();
    @XmlElement(name = "blueprint")
    private List<BlueprintBean> blueprints = new ArrayList<>();
    @XmlElement(name = "space-blueprint")
    private List<SpaceBlueprintBean> spaceBlueprints = new ArrayList<>();

    /**
     * For JAXB unmarshalling; leaves the module lists empty and the key, name and info null.
     */
    private AtlassianPluginBean() {
    }

    public AtlassianPluginBean(String key, String name, String description, String version) {
        this.key = key;
        this.name = name;
        this.pluginInfo = new PluginInfo(description, version);
    }

    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

    public List<ContentTemplateBean> getContentTemplates() {
        return contentTemplates;
    }

    public List<BlueprintBean> getBlueprints() {
        return blueprints;
    }

    public List<SpaceBlueprintBean> getSpaceBlueprints() {
        return spaceBlueprints;
    }

    /**
     * Modules are appended in call order; a repeated key is not checked and simply adds a second
     * module.
     */
    public ContentTemplateBean addContentTemplate(String key, String i18nNameKey) {
        ContentTemplateBean template = new ContentTemplateBean(this, key, i18nNameKey);
        contentTemplates.add(template);
        return template;
    }

    public BlueprintBean addBlueprint(String key, String i18nNameKey, String createResult, String indexTemplateKey) {
        BlueprintBean blueprint = new BlueprintBean(this, key, i18nNameKey, createResult, indexTemplateKey);
        blueprints.add(blueprint);
        return blueprint;
    }

    public SpaceBlueprintBean addSpaceBlueprint(String key, String i18nNameKey) {
        SpaceBlueprintBean spaceBlueprint = new SpaceBlueprintBean(this, key, i18nNameKey);
        spaceBlueprints.add(spaceBlueprint);
        return spaceBlueprint;
    }

    /**
     * Marshalled as plugin-info with description and version child elements, named after the
     * fields because they carry no annotations.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    private static class PluginInfo {
        private String description;
        private String version;

        private PluginInfo() {
        }

        private PluginInfo(String description, String version) {
            this.description = description;
            this.version = version;
        }
    }
}
