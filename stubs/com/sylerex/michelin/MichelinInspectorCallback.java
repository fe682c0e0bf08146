/*
 * Stand-in for the client of the licence server (com.sylerex.michelin), which cannot be had here.
 * What the inspector answers.
 */
package com.sylerex.michelin;

public interface MichelinInspectorCallback {
	enum InspectionErrorCode {
	}

	void giveStar(int reason);

	void noStar(int reason);

	void doNothing(int code, int reason);

	void inspectionError(InspectionErrorCode errorCode);
}
