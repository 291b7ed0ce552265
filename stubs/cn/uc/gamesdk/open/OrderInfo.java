/* Stand-in for the game platform's SDK (cn.uc.gamesdk): a plain replacement that lets the app run. */
package cn.uc.gamesdk.open;

public class OrderInfo {
}
