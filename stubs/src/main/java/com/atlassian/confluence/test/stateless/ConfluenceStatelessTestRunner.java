// Stand-in for the new test framework's runner: before the class's @BeforeClass methods it
// creates the static @Fixture fields in declaration order and sets the static clients.
package com.atlassian.confluence.test.stateless;

import com.atlassian.confluence.it.rpc.ConfluenceRpc;
import com.atlassian.confluence.test.rest.api.ConfluenceRestClient;
import com.atlassian.confluence.test.stateless.fixtures.Fixture;
import com.atlassian.confluence.test.stateless.fixtures.SpaceFixture;
import com.atlassian.confluence.test.stateless.fixtures.UserFixture;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.junit.runners.BlockJUnit4ClassRunner;
import org.junit.runners.model.InitializationError;
import org.junit.runners.model.Statement;

public class ConfluenceStatelessTestRunner extends BlockJUnit4ClassRunner {
    public ConfluenceStatelessTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected Statement withBeforeClasses(Statement statement) {
        Statement beforeClasses = super.withBeforeClasses(statement);
        return new Statement() {
            @Override
            public void evaluate() throws Throwable {
                prepare();
                beforeClasses.evaluate();
            }
        };
    }

    private void prepare() throws IllegalAccessException {
        ConfluenceRpc rpc = new ConfluenceRpc();
        for (Class<?> type = getTestClass().getJavaClass(); type != null; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                field.setAccessible(true);
                if (field.getType() == ConfluenceRpc.class) {
                    field.set(null, rpc);
                } else if (field.getType() == ConfluenceRestClient.class) {
                    field.set(null, new ConfluenceRestClient(rpc.getBaseUrl()));
                } else if (field.isAnnotationPresent(Fixture.class) && field.get(null) instanceof UserFixture user) {
                    user.create();
                } else if (field.isAnnotationPresent(Fixture.class)) {
                    ((SpaceFixture) field.get(null)).create();
                }
            }
        }
    }
}
