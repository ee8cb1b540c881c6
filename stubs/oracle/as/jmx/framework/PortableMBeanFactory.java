/*
 * Stand-in for the application server's portable MBean factory, which no registry serves: it
 * wraps beans as standard MBeans for the platform MBean server.
 */
package oracle.as.jmx.framework;

import java.lang.management.ManagementFactory;

import javax.management.MBeanServer;
import javax.management.NotCompliantMBeanException;
import javax.management.StandardMBean;

public class PortableMBeanFactory
{
  /**
   * @return the platform MBean server
   */
  public MBeanServer getMBeanServer()
  {
    return ManagementFactory.getPlatformMBeanServer();
  }

  /**
   * Wraps a bean as a standard MBean of the given interface.
   * @param bean the bean, which must implement mbeanInterface
   * @param mbeanInterface the management interface
   * @return the MBean, ready to register
   * @throws NotCompliantMBeanException when the bean doesn't implement the interface
   */
  @SuppressWarnings("unchecked")
  public Object createMBean(Object bean, Class<?> mbeanInterface)
    throws NotCompliantMBeanException
  {
    return new StandardMBean(bean, (Class<Object>) mbeanInterface);
  }
}
