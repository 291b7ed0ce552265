/* Stand-in for the game platform's SDK (cn.uc.gamesdk): a plain replacement that lets the app run. */
package cn.uc.gamesdk.open;

public class GameParamInfo {

	private int mGameId;
	private UCOrientation mOrientation;

	public void setGameId(int gameId) {
		mGameId = gameId;
	}

	public void setOrientation(UCOrientation orientation) {
		mOrientation = orientation;
	}

	@Override
	public String toString() {
		return "gameId=" + mGameId + " orientation=" + mOrientation;
	}
}
