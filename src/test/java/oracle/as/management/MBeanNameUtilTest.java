/*
 * Checks that only keys absent from the base come back, in the full name's order, with a quoted
 * comma kept, and that identical names give an empty string.
 */
package oracle.as.management;

import static org.junit.Assert.assertEquals;

import javax.management.ObjectName;

import oracle.as.management.mbeans.util.MBeanNameUtil;

import org.junit.Test;

public class MBeanNameUtilTest
{
  @Test
  public void diffHoldsTheAddedKeysInOrder() throws Exception
  {
    ObjectName base = new ObjectName("d:type=Lock");
    ObjectName full = new ObjectName("d:type=Lock,cell=c1,node=\"n,1\",process=p1");
    assertEquals(",cell=c1,node=\"n,1\",process=p1", MBeanNameUtil.getKeyPropertyDiffString(base, full));
    assertEquals("", MBeanNameUtil.getKeyPropertyDiffString(base, base));
  }
}
