package oracle.as.management.mbeans.register;

/**
 * The management interface of the register built from the topology schema.
 */
public interface RegisterMBean
{
  /**
   * @return the MBean name suffix this register was created with, from which its MBeans' names
   *         are rebuilt at undeploy
   */
  String getCommonMBeanNameSuffix();
}
