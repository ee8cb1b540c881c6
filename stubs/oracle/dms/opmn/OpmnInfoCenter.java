/*
 * Stand-in for the monitoring library's info center interface, which no registry serves. The
 * project calls none of its members, so it has none.
 */
package oracle.dms.opmn;

/**
 * An info center that the monitoring service discovers.
 */
public interface OpmnInfoCenter
{
}
