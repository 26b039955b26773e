/*
 * Hands out a native handler that first lets the base handler process each command, then switches
 * on the command id; neither MESSAGE_EXTRA nor any other id adds handling here.
 */
package com.dorvito.armedheroes.google;

import com.norlavex.manager.bean.AGMCommander;
import com.norlavex.manager.components.AGMNativeHandler;

public class EGLSLibManager {
	
	
	public static final int MESSAGE_EXTRA = 1100;
	
	/**
	 * 获得ArmedHeroes默认的NativeHandler，并为自己所用
	 */
	public static AGMNativeHandler getAGMNativeHandler(){
		return new AGMNativeHandler(){

			@Override
			public void handleMessage(AGMCommander.AGMCommand agmCmd) {
				super.handleMessage(agmCmd);
				switch (agmCmd.getCommandId()) {
				case MESSAGE_EXTRA:
					break;
				default:
					
					break;
				}
			}
			
		};
	}
}
