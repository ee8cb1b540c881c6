package oracle.as.management.mbeans.register;

import oracle.dms.opmn.OpmnInfoCenter;

/**
 * The management interface of the info center. It extends OpmnInfoCenter so that one object
 * can be registered as either.
 */
public interface OpmnInfoCenterMBean
  extends OpmnInfoCenter
{
}
