/*
 * Stand-in for the E1000's own file API (com.motorola.io.file.FileConnection), which only the
 * handset has. A MicroEmulator implementation, named to it with --impl, like the JSR-75 one: it
 * answers the file scheme over the same drive folders (a/, b/ and e/ under
 * <user.home>/.microemulator/filesystem) and hands the work to MicroEmulator's JSR-75 connection,
 * which does it with java.io.File. Each member of the Motorola interface calls the JSR-75 member
 * of the same name; where the Motorola one answers a boolean and the JSR-75 one returns nothing
 * (create, delete, mkdir), it answers whether that call went through. One file scheme can't
 * answer both APIs, so the start picks this one or JSR-75.
 */
package e1000;

import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Map;

import javax.microedition.io.Connection;

import org.microemu.cldc.file.FileSystem;
import org.microemu.microedition.ImplFactory;
import org.microemu.microedition.ImplementationInitialization;
import org.microemu.microedition.io.ConnectorAdapter;
import org.microemu.microedition.io.ConnectorDelegate;

import com.motorola.io.file.FileConnection;

public final class MotorolaFileSystem extends ConnectorAdapter implements ImplementationInitialization {

    private ConnectorDelegate jsr75;

    public void registerImplementation(Map parameters) {
        new FileSystem().registerImplementation(parameters);
        jsr75 = ImplFactory.getCGFImplementation("file:");
        ImplFactory.registerGCF("file", this);
    }

    public Connection open(String name, int mode, boolean timeouts) throws IOException {
        final Connection connection = jsr75.open(name, mode, timeouts);
        return (Connection) Proxy.newProxyInstance(FileConnection.class.getClassLoader(),
            new Class[] {FileConnection.class}, new InvocationHandler() {
                public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                    Method same = connection.getClass().getMethod(method.getName(), method.getParameterTypes());
                    try {
                        Object result = same.invoke(connection, args);
                        return method.getReturnType() == boolean.class && result == null ? Boolean.TRUE : result;
                    } catch (InvocationTargetException e) {
                        if (method.getReturnType() == boolean.class && e.getCause() instanceof IOException) {
                            return Boolean.FALSE;
                        }
                        throw e.getCause();
                    }
                }
            });
    }

    public void notifyMIDletStart() {
    }

    public void notifyMIDletDestroyed() {
    }
}
