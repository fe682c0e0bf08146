package com.sylerex.widget.viewer;

import com.sylerex.opengles.BglVector;
import com.sylerex.opengles.MiniBgl;

/**
 * In the subclasses, control moves the camera one tick and returns true while animating. When
 * done, it switches the owner to another state.
 */
public abstract class State {
	protected Viewer mOwner = null;
	protected static final int POINT_NEAREST = 1;
	protected static final int POINT_AHEAD = 2;
	protected static final int POINT_BEHIND = 3;

	public abstract boolean keyEvent(int nKey, int nState);

	public abstract boolean mouseEvent(int nX, int nY, int nState);

	public abstract boolean control();
	
	public abstract int getControlTimes();

	public abstract void destroyState();

	/**
	 * A null owner leaves mOwner null, as does the no-argument constructor. Subclasses assign
	 * mOwner themselves.
	 */
	protected State(Viewer owner) {
		if (owner != null) {
			mOwner = owner;
		}
	}

	public State() {
	}

	/**
	 * Move the camera by given vector.
	 */
	protected void moveCamera(BglVector vMove) {
		// Position and look-at shift by the same vector, so the viewing direction is unchanged. A
		// null vector does nothing.
		if (vMove != null) {
			final BglVector vP = new BglVector();
			MiniBgl.bglGetCameraPos(mOwner.getBGLCamera(), vP);
			int x = vP.getX() + vMove.getX();
			int y = vP.getY() + vMove.getY();
			int z = vP.getZ() + vMove.getZ();
			vP.setXYZ(x, y, z);
			MiniBgl.bglSetCameraPos(mOwner.getBGLCamera(), vP);
			MiniBgl.bglGetCameraAt(mOwner.getBGLCamera(), vP);
			x = vP.getX() + vMove.getX();
			y = vP.getY() + vMove.getY();
			z = vP.getZ() + vMove.getZ();
			vP.setXYZ(x, y, z);
			MiniBgl.bglSetCameraAt(mOwner.getBGLCamera(), vP);
		}
	}

	/**
	 * Calculate the nearest camera fixed position and fill the value into vPos,
	 * which is the target position to be moved.
	 * 
	 * @param vAt
	 *            the camera's current LookAt
	 * @param vPos
	 *            the Nearest Camera Position
	 * @param PointType
	 *            answer the type of point you wanted: 1.nearest 2.ahead from
	 *            end to start(large to small) 3.behind, opposite to POINT_AHEAD
	 */
	protected void calculateNearestCameraFixedPosition(BglVector vAt,
			BglVector vPos, int PointType) {
		if (vAt == null || vPos == null)
			return;
		// Snap points lie every zNextPos from the initial look-at z. Integer division truncates
		// toward zero, and a zNextPos of 0 throws. For example, with initial z 0, zNextPos -100
		// and vAt z -210, fxUpper is -200, fxLower is -300, and NEAREST gives -200.
		final int cameraAtz = mOwner.getInitData().mCamera.m_At.getZ();
		final int dz = vAt.getZ() - cameraAtz;
		final int zNextPos = mOwner.getInitData().mZNextPos;
		final int fxUpper = cameraAtz + (dz / zNextPos) * zNextPos;
		final int fxLower = cameraAtz + (dz / zNextPos + 1) * zNextPos;
		switch (PointType) {
		case POINT_NEAREST:
			if (fxUpper - vAt.getZ() < vAt.getZ() - fxLower) {
				vPos.setZ(fxUpper);
			} else {
				vPos.setZ(fxLower);
			}
			break;
		case POINT_AHEAD:
			if (Math.abs(fxUpper) > Math.abs(fxLower)) {
				vPos.setZ(fxUpper);
			} else {
				vPos.setZ(fxLower);
			}
			break;
		case POINT_BEHIND:
			if (Math.abs(fxLower) < Math.abs(fxUpper)) {
				vPos.setZ(fxLower);
			} else {
				vPos.setZ(fxUpper);
			}
			break;
		}
		// x and y are zeroed for every PointType, even one matching no case.
		vPos.setX(0);
		vPos.setY(0);
	}
}
