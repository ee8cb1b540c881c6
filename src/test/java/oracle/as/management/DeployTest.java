/*
 * Deploys the webapp into an embedded Jetty server and checks what startup and shutdown leave on
 * the platform MBean server and in JNDI, including the wake-up of a thread waiting on the
 * notifier. A second case deploys from a base with no topology schema.
 */
package oracle.as.management;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.lang.management.ManagementFactory;

import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.management.StandardMBean;
import javax.naming.InitialContext;
import javax.naming.NameNotFoundException;

import oracle.as.management.mbeans.register.OpmnInfoCenterMBean;
import oracle.as.management.mbeans.register.RegisterMBean;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.Test;

/** Deploys the application into Jetty, as a container does, and undeploys it. */
public class DeployTest
{
  private final MBeanServer mbeans = ManagementFactory.getPlatformMBeanServer();
  private final ObjectName register;
  private final ObjectName infoCenter;

  public DeployTest() throws Exception
  {
    // Names with an empty suffix, as MBeanNameUtil builds them for a server that adds no key
    // properties.
    register = new ObjectName("oracle.as.management.mbeans.register:type=RegisterMBean");
    infoCenter = new ObjectName("oracle.as.management.mbeans.register:type=OpmnInfoCenterMBean");
  }

  private static WebAppContext deploy(Server server, String resourceBase) throws Exception
  {
    WebAppContext context = new WebAppContext(resourceBase, "/");
    context.setDescriptor("src/main/webapp/WEB-INF/web.xml");
    // Loading classes from the test's own class loader first lets the instanceof check on the JNDI
    // lookup see the same interface class.
    context.setParentLoaderPriority(true);
    server.setHandler(context);
    server.start();
    return context;
  }

  @Test
  public void deployRegistersBindsAndNotifiesThenStopRemoves() throws Exception
  {
    // A leftover register whose suffix is "stale"; the later check for "" shows that deploy
    // replaced it.
    mbeans.registerMBean(new StandardMBean((RegisterMBean) () -> "stale", RegisterMBean.class), register);
    InitialContext jndi = new InitialContext();
    Object notifier = new Object();
    jndi.rebind("oracleDmsNotifier", notifier);
    Thread waiter = new Thread(() -> {
      synchronized (notifier){
        try{
          notifier.wait();
        }catch(InterruptedException e){
        }
      }
    });
    // The loop below waits until the thread is actually waiting, since a notifyAll sent before
    // wait() is lost and the join would time out.
    waiter.start();
    while (waiter.getState() != Thread.State.WAITING) Thread.sleep(10);

    Server server = new Server(0);
    deploy(server, "src/main/webapp");
    assertEquals("", mbeans.getAttribute(register, "CommonMBeanNameSuffix"));
    assertTrue(mbeans.isRegistered(infoCenter));
    assertTrue(jndi.lookup("opmnInfoCenter") instanceof OpmnInfoCenterMBean);
    waiter.join(5000);
    assertFalse(waiter.isAlive());

    server.stop();
    assertFalse(mbeans.isRegistered(register));
    assertFalse(mbeans.isRegistered(infoCenter));
    assertThrows(NameNotFoundException.class, () -> jndi.lookup("opmnInfoCenter"));
  }

  @Test
  public void missingTopologyStartsWithoutMBeans() throws Exception
  {
    Server server = new Server(0);
    // src/test holds no topology.xsd.
    assertTrue(deploy(server, "src/test").isAvailable());
    // The server still started, but no MBean may be registered for a missing topology.
    assertFalse(mbeans.isRegistered(register));
    assertFalse(mbeans.isRegistered(infoCenter));
    server.stop();
  }
}
