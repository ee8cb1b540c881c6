/*
 * Registers management MBeans when the web application starts and removes them when it stops.
 * Startup first works out a name suffix, which feeds MBeanNameUtil and so every MBean name used
 * later. It then builds a RegisterMBean from the "/topology.xsd" resource and registers it along
 * with a derived OpmnInfoCenterMBean. Finally it binds the info center and notifies DMS. The name
 * helper and the RegisterMBean are kept in fields so shutdown can unregister under the same names.
 * Each startup stage catches and logs its own failure, so later stages still run with whatever
 * state the earlier ones left.
 */
package oracle.as.management.servlets.register;

import java.io.InputStream;

import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import oracle.as.jmx.framework.PortableMBeanFactory;
import oracle.as.management.mbeans.register.OpmnInfoCenterMBean;
import oracle.as.management.mbeans.register.RegisterMBean;
import oracle.as.management.mbeans.register.RegisterMBeanFactory;
import oracle.as.management.mbeans.util.MBeanNameUtil;
import oracle.dms.opmn.OpmnInfoCenter;

public class NonJ2EERegAppListener
  implements ServletContextListener
{
  /**
   * Assigned only when registration succeeds; while it stays null, contextDestroyed skips all
   * cleanup.
   */
  private RegisterMBean register = null;
  
  /**
   * Used as is when the suffix calculation in contextInitialized throws; otherwise replaced there.
   */
  private MBeanNameUtil mbeanNameUtil = MBeanNameUtil.FOR_WEBLOGIC;
  
  /**
   * Creates a RegisterMBean MBean instance based on input
   * topology XML stream. Registers this MBean, together with an
   * OpmnInfoCenterMBean, with the MBean server, replacing any
   * MBeans already registered under the same names.
   * @param topologyStream topology xml stream
   * @param mbeanNameUtil helper used to construct the mbean names
   * @return registered RegisterMBean mbean instance
   * @throws Exception
   */
  private static RegisterMBean createAndRegisterRegisterMBean(InputStream topologyStream,
                                                              MBeanNameUtil mbeanNameUtil)
    throws Exception
  {

    PortableMBeanFactory portableMBeanFactory = new PortableMBeanFactory();

    String commonMBeanNameSuffix = mbeanNameUtil.getCommonMBeanNameSuffix();
    
    RegisterMBean mbean = RegisterMBeanFactory.createRegisterMBean(topologyStream, commonMBeanNameSuffix);
    
    Object mxbean = 
      portableMBeanFactory.createMBean(mbean, RegisterMBean.class);

    // register RegisterMBean mbean
    ObjectName name = new ObjectName(mbeanNameUtil.getRegisterMBeanName());
    MBeanServer server = portableMBeanFactory.getMBeanServer();

    // registerMBean throws InstanceAlreadyExistsException for a name already taken, so a stale
    // MBean, for instance from a redeploy, is removed first.
    if(server.isRegistered(name)){
      server.unregisterMBean(name);
    }

    server.registerMBean(mxbean, name);
    
    // register OpmnInfoCenterMBean mbean
    ObjectName opmnMBeanInfoCenterName =
      new ObjectName(mbeanNameUtil.getOpmnInfoCenterMBeanName());

    // Built from the unwrapped RegisterMBean, not from the portable wrapper registered above.
    OpmnInfoCenterMBean opmnInfoCenter = RegisterMBeanFactory.createOpmnInfoCenterMBean(mbean);
    Object opmnMBeanInfoCenterBean = 
      portableMBeanFactory.createMBean(opmnInfoCenter, OpmnInfoCenterMBean.class);
    if(server.isRegistered(opmnMBeanInfoCenterName)){
    	server.unregisterMBean(opmnMBeanInfoCenterName);
    }
    server.registerMBean(opmnMBeanInfoCenterBean, opmnMBeanInfoCenterName);
    
    return mbean;
  }

  //=================== Implements "javax.servlet.ServletContextListener"
  public void contextInitialized(ServletContextEvent event)
  {
    ServletContext context = event.getServletContext();
    
    try{
      // Must run before registration, because the RegisterMBean's own suffix and both ObjectNames
      // come from this helper.
      mbeanNameUtil = new MBeanNameUtil(calcCommonMBeanNameSuffix());
    }catch(Exception e){
      context.log("Unable to identify implicit key parameters for constructing mbean names.", e);
    }

    try{
      // getResourceAsStream returns null when the resource is missing, and that null is passed on
      // unchanged.
      InputStream topologyStream = context.getResourceAsStream("/topology.xsd");
      register = createAndRegisterRegisterMBean(topologyStream, mbeanNameUtil);
    }catch(Exception e){
      context.log("Failed to register registerMBean.", e);
    }
    
    try{
    	RegisterMBeanFactory.bindOpmnInfoCenter(register);
    	RegisterMBeanFactory.notifyDMS();
    }catch(Exception e){
    	// Logged without the exception, since DMS can still discover the info center by other
    	// means.
    	context.log("Can not locate oracleDmsNotifier for now. DMS will discover opmnInfoCenter instead.");
    }
  }

  public void contextDestroyed(ServletContextEvent sce)
  {
    ServletContext context = sce.getServletContext();

    try
    {
      if(register != null) 
      {
        PortableMBeanFactory portableMBeanFactory = new PortableMBeanFactory();
        MBeanServer server = portableMBeanFactory.getMBeanServer();

        // Rebuilt with the same helper used at startup, so it matches the name that was
        // registered.
        ObjectName name = new ObjectName(mbeanNameUtil.getRegisterMBeanName());
        
        // unregister RegisterMBean
        if(server.isRegistered(name))
        {
          server.unregisterMBean(name);
        } 

        // unregister the remaining mbeans
        RegisterMBeanFactory.unregisterAllMBeans(register);
        // Runs after the MBeans are gone; if any earlier step throws, this is skipped and the
        // failure is only logged.
        RegisterMBeanFactory.unbindOpmnInfoCenter();
      }
    }
    catch(Exception e)
    {
      context.log("Failed to unregister registerMBean.", e);
    }
  }
  
  private static String calcCommonMBeanNameSuffix()  throws Exception {
    
    /* special handling for websphere: a suffix is only calculated when the
     * WAS_CELL environment variable is set.
     */
    String common4WebSphere = System.getenv("WAS_CELL");
    // Without WAS_CELL the suffix is empty, giving plain names.
    if(common4WebSphere == null) return "";
    
    PortableMBeanFactory portableMBeanFactory = new PortableMBeanFactory();
    MBeanServer server = portableMBeanFactory.getMBeanServer();
    
    ObjectName wlsRuntimeServer = new ObjectName("com.bea:Type=RuntimeServer,*");
    // The wildcard pattern matches any RuntimeServer MBean in the com.bea domain; finding one also
    // yields an empty suffix.
    if(! server.queryNames(wlsRuntimeServer, null).isEmpty()) return "";
    
    /* Register a temporary mbean and compare the name the server assigned
     * with the requested one to find the implicit key properties the
     * server adds to mbean names.
     */
    Object tempMBean = portableMBeanFactory.createMBean( 
                                RegisterMBeanFactory.createOpmnInfoCenterMBean(null),                                          OpmnInfoCenter.class);
    ObjectName baseObjectName = new ObjectName("oracle.as.management.mbeans.register:type=Nonj2eeManageNamezLock");
    // The ObjectInstance returned carries the name the server actually assigned, which may hold
    // extra key properties.
    ObjectName fullObjectName= server.registerMBean(tempMBean, 
                                                   baseObjectName).getObjectName();
    // Unregistered by the assigned name, because the requested one may not exist on the server. If
    // this throws, the caller keeps its default naming.
    server.unregisterMBean(fullObjectName);
    return MBeanNameUtil.getKeyPropertyDiffString(baseObjectName, fullObjectName);
  }
}
