package cpcn.institution.tools.security;

import cfca.svs.api.ClientEnvironment;
import cfca.svs.api.SVBusiness;

public class HardwareConfig {
	
	public static SVBusiness svBusiness = null;
	
	public static boolean hardwareFlag = false;
	
	/**
	 * The server path is turned on only when enabled is true and setup throws nothing. Any exception
	 * leaves hardwareFlag false.
	 */
	public static void init(String path,boolean enabled){		
		try {
			//初始化证书管理服务器
			if(enabled){
				ClientEnvironment.initClientEnvironment(path);
				hardwareFlag = true;
				svBusiness = new SVBusiness();
			}
		} catch (Exception e) {
			hardwareFlag = false;
		}	
	}
}
