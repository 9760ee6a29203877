// Stand-in for the old test framework's plugin builder: packs the added resources into a jar.
package com.atlassian.confluence.it.plugin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

public class UploadablePluginBuilder {
    protected final String key;
    protected final String name;
    protected final Map<String, byte[]> resources = new LinkedHashMap<>();

    public UploadablePluginBuilder(String key, String name) {
        this.key = key;
        this.name = name;
    }

    public UploadablePluginBuilder addResource(String path, String text) {
        resources.put(path, text.getBytes(StandardCharsets.UTF_8));
        return this;
    }

    public UploadablePlugin buildUploadablePlugin() {
        return new UploadablePlugin(key, name, jar());
    }

    protected byte[] jar() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (JarOutputStream out = new JarOutputStream(bytes)) {
            for (Map.Entry<String, byte[]> resource : resources.entrySet()) {
                out.putNextEntry(new JarEntry(resource.getKey()));
                out.write(resource.getValue());
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return bytes.toByteArray();
    }
}
