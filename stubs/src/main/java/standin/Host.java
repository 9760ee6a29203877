// Stand-in for the wiki host, not the product: one in-process server a JVM (Jersey on the JDK HTTP
// server, on a free localhost port) that keeps users, groups, permissions, spaces, pages and
// installed plugins in memory. It serves the create-dialog and blueprint-instance REST resources
// at {base}/rest and each installed plugin's rest modules at {base}/rest/{path}/{version}. The
// test framework stand-ins call its public methods directly.
package standin;

import com.atlassian.confluence.api.model.content.Content;
import com.atlassian.confluence.api.model.content.ContentId;
import com.atlassian.confluence.api.model.content.template.ContentBlueprintInstance;
import com.atlassian.confluence.plugins.createcontent.events.BlueprintPageCreateEvent;
import com.atlassian.confluence.plugins.createcontent.impl.ContentBlueprint;
import com.atlassian.confluence.plugins.createcontent.impl.ContentTemplateRef;
import com.atlassian.confluence.plugins.createcontent.impl.SpaceBlueprint;
import com.atlassian.confluence.plugins.createcontent.rest.entities.CreateDialogWebItemEntity;
import com.atlassian.event.api.EventPublisher;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Constructor;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;
import java.util.stream.Collectors;

import javax.inject.Inject;
import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.NotFoundException;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.xml.parsers.DocumentBuilderFactory;

import org.glassfish.jersey.server.ContainerFactory;
import org.glassfish.jersey.server.ResourceConfig;
import org.springframework.beans.factory.DisposableBean;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

@Path("/")
@Produces(MediaType.APPLICATION_JSON)
public final class Host {
    /** Members of this group are licensed. */
    public static final String USERS = "confluence-users";
    private static final String CREATE_CONTENT = "com.atlassian.confluence.plugins.confluence-create-content-plugin";
    private static final Set<String> UNDISABLED = Set.of(CREATE_CONTENT + ":create-blank-page", CREATE_CONTENT + ":create-blog-post");
    private static final String BUILT_IN = "<atlassian-plugin key='" + CREATE_CONTENT + "' name='Create content'>"
            + "<blueprint key='create-blank-page' i18n-name-key='create.blank.page.name' create-result='edit'/>"
            + "<blueprint key='create-blog-post' i18n-name-key='create.blog.post.name' create-result='edit'/>"
            + "</atlassian-plugin>";
    private static final Gson GSON = new Gson();
    private static Host instance;

    /**
     * Every collection below lives only in memory, is lost when the JVM ends and is rebuilt by
     * reset(), whereas Confluence keeps users, spaces, pages and plugins in its database.
     */
    private final EventPublisher publisher = new EventPublisher();
    private final Map<String, String> passwords = new HashMap<>();
    private final Map<String, Set<String>> groups = new HashMap<>();
    private final Set<String> siteAdmins = new HashSet<>();
    private final Map<String, String> spaces = new LinkedHashMap<>();
    /** "spaceKey permission username"; username null for anonymous. */
    private final Set<String> grants = new HashSet<>();
    private final List<Page> pages = new ArrayList<>();
    private final Set<Long> drafts = new HashSet<>();
    private final Map<String, Plugin> plugins = new LinkedHashMap<>();
    /** Blueprint ids by complete key, kept over reinstalls. */
    private final Map<String, UUID> ids = new HashMap<>();
    private final Map<String, ContentBlueprint> blueprints = new LinkedHashMap<>();
    private final Map<String, SpaceBlueprint> spaceBlueprints = new LinkedHashMap<>();
    private final Map<UUID, ContentTemplateRef> refs = new HashMap<>();
    /** Blueprint ids disabled globally, and "id spaceKey" for those disabled in a space. */
    private final Set<String> disabled = new HashSet<>();
    private boolean anonymousUse;
    private boolean unlicensedUse;
    private final HttpServer server;
    private final String baseUrl;
    @Context
    private HttpHeaders headers;

    private record Page(long id, String spaceKey, String title, String author) {
    }

    private record Plugin(Element descriptor, List<Object> resources, List<String> contexts) {
    }

    private Host() throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/rest", ContainerFactory.createContainer(HttpHandler.class, new ResourceConfig().registerInstances(this)));
        server.start();
        baseUrl = "http://localhost:" + server.getAddress().getPort();
        reset();
    }

    public static synchronized Host get() {
        if (instance == null) {
            try {
                instance = new Host();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return instance;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    /** The first state: admin and test, space TST that test may view, and the built-in plugin. */
    public synchronized void reset() {
        new ArrayList<>(plugins.keySet()).forEach(this::uninstall);
        for (Set<?> set : List.of(siteAdmins, grants, drafts, disabled)) {
            set.clear();
        }
        for (Map<?, ?> map : List.of(passwords, groups, spaces, ids)) {
            map.clear();
        }
        pages.clear();
        anonymousUse = false;
        unlicensedUse = false;
        addUser("admin", "admin", "confluence-administrators", USERS);
        siteAdmins.add("admin");
        addUser("test", "test", USERS);
        addSpace("TST", "Test Space");
        grant("TST", "VIEW", "test");
        install(parse(BUILT_IN.getBytes(StandardCharsets.UTF_8)), Map.of());
    }

    public synchronized void addUser(String name, String password, String... groupNames) {
        // The password is kept and later compared as plain text, where Confluence stores only a
        // hash; adding a name again replaces both its password and its groups.
        passwords.put(name, password);
        groups.put(name, new HashSet<>(Arrays.asList(groupNames)));
    }

    public synchronized void removeUser(String name) {
        passwords.remove(name);
        groups.remove(name);
        siteAdmins.remove(name);
    }

    public synchronized void setMember(String name, String group, boolean member) {
        if (member) {
            groups.get(name).add(group);
        } else {
            groups.get(name).remove(group);
        }
    }

    public synchronized void setSiteAdmin(String name, boolean admin) {
        if (admin) {
            siteAdmins.add(name);
        } else {
            siteAdmins.remove(name);
        }
    }

    public synchronized void setAnonymousUse(boolean on) {
        anonymousUse = on;
    }

    public synchronized void setUnlicensedUse(boolean on) {
        unlicensedUse = on;
    }

    public synchronized void addSpace(String key, String name) {
        spaces.put(key, name);
    }

    public synchronized void grant(String spaceKey, String permission, String username) {
        grants.add(spaceKey + " " + permission + " " + username);
    }

    public synchronized void revoke(String spaceKey, String permission, String username) {
        grants.remove(spaceKey + " " + permission + " " + username);
    }

    public synchronized long addPage(String spaceKey, String title, String author, boolean draft) {
        // Ids are list positions counted from 1 and start over after reset, unlike Confluence,
        // whose content ids stay unique for the life of its database.
        Page page = new Page(pages.size() + 1, spaceKey, title, author);
        pages.add(page);
        if (draft) {
            drafts.add(page.id());
        }
        return page.id();
    }

    /** Installs the plugin of the jar's atlassian-plugin.xml, replacing one of the same key. */
    public synchronized void install(byte[] jar) {
        Map<String, byte[]> entries = new HashMap<>();
        try (JarInputStream in = new JarInputStream(new ByteArrayInputStream(jar))) {
            for (JarEntry entry; (entry = in.getNextJarEntry()) != null; ) {
                entries.put(entry.getName(), in.readAllBytes());
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        install(parse(entries.get("atlassian-plugin.xml")), entries);
    }

    public synchronized void uninstall(String key) {
        Plugin plugin = plugins.remove(key);
        if (plugin != null) {
            plugin.contexts().forEach(server::removeContext);
            for (Object resource : plugin.resources()) {
                if (resource instanceof DisposableBean bean) {
                    try {
                        bean.destroy();
                    } catch (Exception e) {
                        throw new IllegalStateException("Cannot destroy " + resource, e);
                    }
                }
            }
            sync(key, null);
        }
    }

    public synchronized boolean isInstalled(String key) {
        return plugins.containsKey(key);
    }

    private void install(Element descriptor, Map<String, byte[]> jar) {
        String key = descriptor.getAttribute("key");
        uninstall(key);
        Plugin plugin = new Plugin(descriptor, new ArrayList<>(), new ArrayList<>());
        plugins.put(key, plugin);
        sync(key, descriptor);
        // Classes found in the jar are defined from it and everything else comes from the test's
        // class path, so plugins share types with the tests; the plugin system instead gives each
        // plugin an OSGi bundle that sees only the packages it imports.
        ClassLoader loader = new ClassLoader(getClass().getClassLoader()) {
            @Override
            protected synchronized Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
                byte[] code = jar.get(name.replace('.', '/') + ".class");
                if (code == null) {
                    return super.loadClass(name, resolve);
                }
                Class<?> loaded = findLoadedClass(name);
                return loaded != null ? loaded : defineClass(name, code, 0, code.length);
            }
        };
        // Only rest modules are started; other module types in the descriptor, apart from the
        // blueprint and template elements read by sync, are never loaded, where Confluence starts
        // every enabled module.
        for (Element rest : children(descriptor, "rest")) {
            String dir = rest.getElementsByTagName("package").item(0).getTextContent().trim().replace('.', '/') + "/";
            ResourceConfig config = new ResourceConfig();
            for (String entry : jar.keySet()) {
                if (entry.startsWith(dir) && entry.endsWith(".class") && entry.indexOf('/', dir.length()) < 0) {
                    Object resource = construct(loader, entry.substring(0, entry.length() - ".class".length()).replace('/', '.'));
                    if (resource != null) {
                        plugin.resources().add(resource);
                        config.registerInstances(resource);
                    }
                }
            }
            // Each rest module answers only at its exact version; the REST plugin also serves
            // every module under latest.
            String path = "/rest" + rest.getAttribute("path") + "/" + rest.getAttribute("version");
            server.createContext(path, ContainerFactory.createContainer(HttpHandler.class, config));
            plugin.contexts().add(path);
        }
    }

    /** An instance of a @Path class, made through its @Inject constructor; null for other classes. */
    private Object construct(ClassLoader loader, String className) {
        try {
            Class<?> type = loader.loadClass(className);
            if (type.isAnnotationPresent(Path.class)) {
                for (Constructor<?> constructor : type.getConstructors()) {
                    if (constructor.isAnnotationPresent(Inject.class)) {
                        // A resource gets the event publisher as the only argument of its @Inject
                        // constructor, or else its no-argument constructor is used; Confluence
                        // instead wires plugin components through Spring.
                        return constructor.newInstance(publisher);
                    }
                }
                return type.getConstructor().newInstance();
            }
            return null;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot make " + className, e);
        }
    }

    /** Replaces the plugin's blueprints and template refs with those of the descriptor (none for null). */
    private void sync(String pluginKey, Element descriptor) {
        String prefix = pluginKey + ":";
        blueprints.keySet().removeIf(key -> key.startsWith(prefix));
        spaceBlueprints.keySet().removeIf(key -> key.startsWith(prefix));
        refs.values().removeIf(ref -> ref.getModuleCompleteKey().startsWith(prefix));
        if (descriptor == null) {
            return;
        }
        Map<String, String> templates = new HashMap<>();
        for (Element template : children(descriptor, "content-template")) {
            templates.put(template.getAttribute("key"), template.getAttribute("i18n-name-key"));
        }
        for (Element blueprint : children(descriptor, "blueprint")) {
            String key = prefix + blueprint.getAttribute("key");
            String index = blueprint.getAttribute("index-key");
            blueprints.put(key, new ContentBlueprint(ids.computeIfAbsent(key, k -> UUID.randomUUID()), key,
                    blueprint.getAttribute("i18n-name-key"), blueprint.getAttribute("create-result"),
                    index.isEmpty() ? null : ref(prefix, index, templates, List.of()), refs(prefix, blueprint, templates)));
        }
        for (Element blueprint : children(descriptor, "space-blueprint")) {
            String key = prefix + blueprint.getAttribute("key");
            List<ContentTemplateRef> home = refs(prefix, blueprint, templates);
            spaceBlueprints.put(key, new SpaceBlueprint(ids.computeIfAbsent(key, k -> UUID.randomUUID()), key,
                    blueprint.getAttribute("i18n-name-key"), home.isEmpty() ? null : home.get(0).getId()));
        }
    }

    private List<ContentTemplateRef> refs(String prefix, Element parent, Map<String, String> templates) {
        List<ContentTemplateRef> result = new ArrayList<>();
        for (Element ref : children(parent, "content-template")) {
            result.add(ref(prefix, ref.getAttribute("ref"), templates, refs(prefix, ref, templates)));
        }
        return result;
    }

    private ContentTemplateRef ref(String prefix, String template, Map<String, String> templates, List<ContentTemplateRef> children) {
        ContentTemplateRef ref = new ContentTemplateRef(UUID.randomUUID(), prefix + template, templates.get(template), children);
        refs.put(ref.getId(), ref);
        return ref;
    }

    private static List<Element> children(Element parent, String name) {
        List<Element> result = new ArrayList<>();
        for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child instanceof Element element && element.getTagName().equals(name)) {
                result.add(element);
            }
        }
        return result;
    }

    private static Element parse(byte[] xml) {
        try {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(xml)).getDocumentElement();
        } catch (Exception e) {
            throw new IllegalArgumentException("Unreadable plugin descriptor", e);
        }
    }

    /** The user whose basic authentication matches; null (anonymous) otherwise. */
    private String caller() {
        // A request without Basic credentials, or with a wrong password, is anonymous here;
        // Confluence also accepts a login session cookie and answers a wrong password with 401.
        String authorization = headers.getHeaderString(HttpHeaders.AUTHORIZATION);
        if (authorization == null || !authorization.startsWith("Basic ")) {
            return null;
        }
        String[] pair = new String(Base64.getDecoder().decode(authorization.substring(6)), StandardCharsets.UTF_8).split(":", 2);
        return pair.length == 2 && pair[1].equals(passwords.get(pair[0])) ? pair[0] : null;
    }

    private boolean may(String username, String spaceKey, String permission) {
        // Grants are kept per user name only and a site admin passes every check on an existing
        // space; Confluence also grants space permissions to groups.
        return spaces.containsKey(spaceKey) && (siteAdmins.contains(username)
                || (username != null || anonymousUse) && grants.contains(spaceKey + " " + permission + " " + username));
    }

    private static WebApplicationException refused(String message) {
        return new WebApplicationException(Response.status(Response.Status.FORBIDDEN).type(MediaType.APPLICATION_JSON)
                .entity(GSON.toJson(Map.of("message", message))).build());
    }

    private static String found(Object entity) {
        if (entity == null) {
            throw new NotFoundException();
        }
        return GSON.toJson(entity);
    }

    @GET
    @Path("create-dialog/1.0/templatesRefs/{id}")
    public synchronized String templateRef(@PathParam("id") UUID id) {
        String caller = caller();
        if (caller != null && !groups.get(caller).contains(USERS)) {
            throw refused(unlicensedUse ? "Only licensed user can make this request."
                    : "Client must have sufficient permissions to access this resource");
        }
        return found(refs.get(id));
    }

    /** Promoted: the promoted key, then the spaces the caller made pages in, newest first. Other: the rest the caller may edit. */
    @GET
    @Path("create-dialog/1.0/spaces")
    public synchronized String spaces(@QueryParam("promotedSpaceKey") String promotedSpaceKey,
            @QueryParam("promotedSpacesLimit") @DefaultValue("10") int promotedSpacesLimit,
            @QueryParam("otherSpacesLimit") @DefaultValue("10") int otherSpacesLimit) {
        String caller = caller();
        Set<String> promoted = new LinkedHashSet<>();
        promoted.add(promotedSpaceKey);
        for (int i = pages.size() - 1; i >= 0; i--) {
            if (caller != null && caller.equals(pages.get(i).author())) {
                promoted.add(pages.get(i).spaceKey());
            }
        }
        List<String> promotedKeys = promoted.stream().filter(spaces::containsKey).limit(promotedSpacesLimit).collect(Collectors.toList());
        List<String> otherKeys = spaces.keySet().stream().filter(key -> may(caller, key, "PAGE_EDIT") && !promotedKeys.contains(key))
                .limit(otherSpacesLimit).collect(Collectors.toList());
        return GSON.toJson(Map.of("promotedSpaces", spaceList(promotedKeys), "otherSpaces", spaceList(otherKeys)));
    }

    private Map<String, Object> spaceList(List<String> keys) {
        return Map.of("spaces", keys.stream().map(key -> Map.of("id", key, "text", spaces.get(key))).collect(Collectors.toList()));
    }

    @GET
    @Path("create-dialog/1.0/blueprints/web-items")
    public synchronized String webItems(@QueryParam("spaceKey") String spaceKey) {
        if (!may(caller(), spaceKey, "PAGE_EDIT")) {
            throw refused("You are not permitted to see Create dialog items for space: " + spaceKey);
        }
        List<CreateDialogWebItemEntity> items = new ArrayList<>();
        for (ContentBlueprint blueprint : blueprints.values()) {
            if (!disabled.contains(blueprint.getId().toString()) && !disabled.contains(blueprint.getId() + " " + spaceKey)) {
                // The item's name is the untranslated i18n key, where Confluence sends the name in
                // the caller's language.
                items.add(new CreateDialogWebItemEntity(blueprint.getI18nNameKey(), blueprint.getModuleCompleteKey(), blueprint.getId()));
            }
        }
        return GSON.toJson(items);
    }

    @GET
    @Path("create-dialog/1.0/blueprints/content")
    public synchronized String contentBlueprint(@QueryParam("key") String moduleCompleteKey) {
        return found(blueprints.get(moduleCompleteKey));
    }

    @GET
    @Path("create-dialog/1.0/blueprints/space")
    public synchronized String spaceBlueprint(@QueryParam("key") String moduleCompleteKey) {
        return found(spaceBlueprints.get(moduleCompleteKey));
    }

    @PUT
    @Path("create-dialog/1.0/modules/{id}")
    public synchronized void enable(@PathParam("id") UUID id, @QueryParam("spaceKey") String spaceKey) {
        disabled.remove(moduleState(id, spaceKey));
    }

    @DELETE
    @Path("create-dialog/1.0/modules/{id}")
    public synchronized void disable(@PathParam("id") UUID id, @QueryParam("spaceKey") String spaceKey) {
        String state = moduleState(id, spaceKey);
        if (UNDISABLED.stream().anyMatch(key -> id.equals(ids.get(key)))) {
            throw refused("You cannot disable this blueprint");
        }
        disabled.add(state);
    }

    /** Checks that the caller may change the blueprint's state globally (no space key) or in the space. */
    private String moduleState(UUID id, String spaceKey) {
        if (blueprints.values().stream().noneMatch(b -> b.getId().equals(id)) && spaceBlueprints.values().stream().noneMatch(b -> b.getId().equals(id))) {
            throw new NotFoundException();
        }
        String caller = caller();
        if (spaceKey == null) {
            if (!siteAdmins.contains(caller)) {
                throw refused("Only site administrators can make this request");
            }
            return id.toString();
        }
        if (!may(caller, spaceKey, "ADMINISTER")) {
            throw refused("Only space administrators for " + spaceKey + " can make this request");
        }
        return id + " " + spaceKey;
    }

    /** Re-reads every installed plugin's blueprint modules. */
    @POST
    @Path("create-dialog/1.0/admin/refresh")
    public synchronized void refresh() {
        plugins.forEach((key, plugin) -> sync(key, plugin.descriptor()));
    }

    /** A draft page in the content's space, with its title, made from the blueprint by the caller. */
    @POST
    @Path("api/cc/content/blueprint/{blueprintId}/instance")
    @Consumes(MediaType.APPLICATION_JSON)
    public synchronized String createInstance(@PathParam("blueprintId") UUID blueprintId, String body) {
        ContentBlueprintInstance instance = GSON.fromJson(body, ContentBlueprintInstance.class);
        if (blueprints.values().stream().noneMatch(b -> b.getId().equals(blueprintId))) {
            throw new NotFoundException();
        }
        String caller = caller();
        Content content = instance.getContent();
        if (!may(caller, content.getSpaceKey(), "PAGE_EDIT")) {
            throw refused("You may not create content in space " + content.getSpaceKey());
        }
        // The draft has the requested title but no body, where Confluence fills a blueprint's
        // draft from its content templates.
        long id = addPage(content.getSpaceKey(), content.getTitle(), caller, true);
        return GSON.toJson(new ContentBlueprintInstance(content(pages.get((int) id - 1)), instance.getContentBlueprintSpec()));
    }

    /** Publishes the draft, which fires BlueprintPageCreateEvent. */
    @POST
    @Path("api/cc/content/blueprint/instance/{contentId}")
    @Consumes(MediaType.APPLICATION_JSON)
    public synchronized String publish(@PathParam("contentId") long contentId) {
        if (contentId < 1 || contentId > pages.size()) {
            throw new NotFoundException();
        }
        Page page = pages.get((int) contentId - 1);
        if (!may(caller(), page.spaceKey(), "PAGE_EDIT")) {
            throw refused("You may not publish content in space " + page.spaceKey());
        }
        if (drafts.remove(contentId)) {
            publisher.publish(new BlueprintPageCreateEvent(content(page)));
        }
        return GSON.toJson(content(page));
    }

    private Content content(Page page) {
        return new Content(new ContentId(page.id()), page.spaceKey(), page.title(), drafts.contains(page.id()) ? "draft" : "current");
    }
}
