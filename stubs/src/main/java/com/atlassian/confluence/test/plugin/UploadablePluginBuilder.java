// Stand-in for the new test framework's plugin builder: also packs class path resources and class files.
package com.atlassian.confluence.test.plugin;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Objects;

public class UploadablePluginBuilder extends com.atlassian.confluence.it.plugin.UploadablePluginBuilder {
    public UploadablePluginBuilder(String key, String name) {
        super(key, name);
    }

    public UploadablePluginBuilder addClasspathResource(String path, String classpathResource) {
        resources.put(path, read(classpathResource));
        return this;
    }

    public UploadablePluginBuilder addJavaClass(Class<?> type) {
        String file = type.getName().replace('.', '/') + ".class";
        resources.put(file, read(file));
        return this;
    }

    @Override
    public UploadablePlugin buildUploadablePlugin() {
        return new UploadablePlugin(key, name, jar());
    }

    private static byte[] read(String classpathResource) {
        try (InputStream in = UploadablePluginBuilder.class.getClassLoader().getResourceAsStream(classpathResource)) {
            return Objects.requireNonNull(in, classpathResource).readAllBytes();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
