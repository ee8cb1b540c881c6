/*
 * Builds the register and its info center, publishes the info center to the monitoring service
 * through JNDI, and removes the register's MBeans again at undeploy.
 */
package oracle.as.management.mbeans.register;

import java.io.InputStream;

import javax.management.JMException;
import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.xml.XMLConstants;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.SchemaFactory;

import oracle.as.jmx.framework.PortableMBeanFactory;
import oracle.as.management.mbeans.util.MBeanNameUtil;

public class RegisterMBeanFactory
{
  /** The JNDI name under which the monitoring service discovers the info center. */
  private static final String OPMN_INFO_CENTER = "opmnInfoCenter";

  /**
   * Creates a register from a topology schema.
   * @param topologyStream the topology schema; null when the resource is missing
   * @param commonMBeanNameSuffix the suffix of the register's MBean names
   * @return the register
   * @throws Exception when the stream is null or holds no valid schema
   */
  public static RegisterMBean createRegisterMBean(InputStream topologyStream,
                                                  String commonMBeanNameSuffix)
    throws Exception
  {
    // Parsed only to reject a missing or broken topology before anything is registered.
    SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI)
      .newSchema(new StreamSource(topologyStream));
    return () -> commonMBeanNameSuffix;
  }

  /**
   * @param register the register the info center is made for; null for a temporary MBean
   * @return a new info center
   */
  public static OpmnInfoCenterMBean createOpmnInfoCenterMBean(RegisterMBean register)
  {
    return new OpmnInfoCenterMBean() { };
  }

  /**
   * Binds an info center for the register in JNDI, replacing an earlier binding.
   * @param register the register
   * @throws NamingException when JNDI is unavailable
   */
  public static void bindOpmnInfoCenter(RegisterMBean register)
    throws NamingException
  {
    new InitialContext().rebind(OPMN_INFO_CENTER, createOpmnInfoCenterMBean(register));
  }

  /**
   * Removes the info center's JNDI binding.
   * @throws NamingException when JNDI is unavailable
   */
  public static void unbindOpmnInfoCenter()
    throws NamingException
  {
    new InitialContext().unbind(OPMN_INFO_CENTER);
  }

  /**
   * Wakes the monitoring service's threads waiting on its notifier.
   * @throws NamingException when no notifier is bound
   */
  public static void notifyDMS()
    throws NamingException
  {
    Object notifier = new InitialContext().lookup("oracleDmsNotifier");
    synchronized (notifier)
    {
      notifier.notifyAll();
    }
  }

  /**
   * Unregisters the MBeans that the register leaves once the listener has removed the register
   * itself: its info center, if still registered.
   * @param register the register whose suffix names its MBeans
   * @throws JMException when an MBean can't be unregistered
   */
  public static void unregisterAllMBeans(RegisterMBean register)
    throws JMException
  {
    ObjectName name = new ObjectName(
      new MBeanNameUtil(register.getCommonMBeanNameSuffix()).getOpmnInfoCenterMBeanName());
    MBeanServer server = new PortableMBeanFactory().getMBeanServer();
    if (server.isRegistered(name))
    {
      server.unregisterMBean(name);
    }
  }
}
