package it.com.tormevex.confluence.plugins.createcontent.beans;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;

/**
 * A resource of a module: its name, type and location in the plugin jar.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class ResourceBean {

    @XmlAttribute
    private String name;
    @XmlAttribute
    private String type;
    @XmlAttribute
    private String location;

    private ResourceBean() {
    }

    ResourceBean(String name, String type, String location) {
        this.name = name;
        this.type = type;
        this.location = location;
    }
}
