/*
 * Builds the names of the register MBeans. Every name ends in a common suffix: the key properties
 * that the MBean server adds to the names it registers, so that a name can be looked up as the
 * server holds it.
 */
package oracle.as.management.mbeans.util;

import javax.management.ObjectName;

public class MBeanNameUtil
{
  private static final String NAME_PREFIX = "oracle.as.management.mbeans.register:type=";

  /**
   * Plain names, for a server that adds no key properties.
   */
  public static final MBeanNameUtil FOR_WEBLOGIC = new MBeanNameUtil("");

  private final String commonMBeanNameSuffix;

  /**
   * @param commonMBeanNameSuffix key properties, each written ",key=value", appended to every name
   */
  public MBeanNameUtil(String commonMBeanNameSuffix)
  {
    this.commonMBeanNameSuffix = commonMBeanNameSuffix;
  }

  /**
   * @return the suffix appended to every name
   */
  public String getCommonMBeanNameSuffix()
  {
    return commonMBeanNameSuffix;
  }

  /**
   * @return the name of the RegisterMBean
   */
  public String getRegisterMBeanName()
  {
    return NAME_PREFIX + "RegisterMBean" + commonMBeanNameSuffix;
  }

  /**
   * @return the name of the OpmnInfoCenterMBean
   */
  public String getOpmnInfoCenterMBeanName()
  {
    return NAME_PREFIX + "OpmnInfoCenterMBean" + commonMBeanNameSuffix;
  }

  /**
   * Finds the key properties that the server added when it registered base under full.
   * @param base the name asked for
   * @param full the name the server assigned
   * @return the added properties, each written ",key=value" in full's order; "" when none
   */
  public static String getKeyPropertyDiffString(ObjectName base, ObjectName full)
  {
    StringBuilder diff = new StringBuilder();
    // Split at the commas outside quoted values; the list string keeps the server's order.
    for (String property : full.getKeyPropertyListString().split(",(?=(?:[^\"]*\"[^\"]*\")*[^\"]*$)"))
    {
      if (base.getKeyProperty(property.substring(0, property.indexOf('='))) == null)
      {
        diff.append(',').append(property);
      }
    }
    return diff.toString();
  }
}
