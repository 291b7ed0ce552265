/* Stand-in for the game platform's SDK (cn.uc.gamesdk): a plain replacement that lets the app run. */
package cn.uc.gamesdk.param;

import java.util.LinkedHashMap;

public class SDKParams extends LinkedHashMap<String, Object> {
}
