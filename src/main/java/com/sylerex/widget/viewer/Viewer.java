/*
 * Lays out 3D objects as a scrolling grid in one world seen by one camera. Items are held as
 * groups, each group starting on a new row of mItemCountPerRow, and every item has a linear
 * position that drives placement, camera rows and hit results. Items come either from the list
 * insertion methods or from a BaseObjectViewerAdapter; with an adapter, only the camera's rows
 * plus one row above hold objects, and checkFirstPosition (run on each control tick) pools objects
 * that leave that range and fills positions that enter it. Behaviour such as entering, scrolling
 * and fading belongs to a State object: setViewType replaces it at once, while changeState queues
 * one that control installs when the current state's control returns false. onDestroy pools and
 * deletes the objects, destroys the states and, for a viewer that built its own world and camera,
 * destroys those too.
 */
package com.sylerex.widget.viewer;

import android.util.Log;
import android.util.Pair;
import android.view.MotionEvent;

import com.sylerex.minibgl.util.BGLAnimatable;
import com.sylerex.minibgl.util.BGLCamera;
import com.sylerex.minibgl.util.BGLError;
import com.sylerex.minibgl.util.BGLFloatVector;
import com.sylerex.minibgl.util.BGLObject;
import com.sylerex.minibgl.util.BGLWorld;
import com.sylerex.minibgl.util.scene.BGLLayer;
import com.sylerex.minibgl.util.scene.BGLScenesConductor;
import com.sylerex.opengles.BglHandle;
import com.sylerex.opengles.BglInt;
import com.sylerex.opengles.BglVector;
import com.sylerex.opengles.MiniBgl;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedList;

/**
 * The saved-transform members of BGLAnimatable keep no state here: both counts are reported as 0,
 * and the restore and discard calls do nothing.
 */
public class Viewer extends BGLLayer implements BGLAnimatable {

	private static final String TAG = "Viewer";

	/**
	 * Counts constructed viewers for the whole process. Each constructor increments it and appends
	 * the new value to its world and camera names, so a later viewer gets names different from
	 * earlier ones.
	 */
	private static int sInstances = 0;

	// default initial data
	public static InitData DEFAULT_DATA = new InitData();

	// set default values first and override them at initialization function
	static {
		// DEFAULT_DATA is shared and publicly writable, and is filled once when the class loads.
		// The constructors do not read it; they fill their own mDefaultData through
		// setDefaultInitData instead.
		DEFAULT_DATA.mControlTimesPerSecond = 30; // 30 times per second
		DEFAULT_DATA.mSecFlick = 250; // 0.25 seconds
		DEFAULT_DATA.mSecReposition = 100; // 0.1 seconds
		DEFAULT_DATA.mSecRepositionOutOfBoundary = 500; // 0.5 seconds
		DEFAULT_DATA.mSecRowScrolling = 500; // 0.5 seconds
		DEFAULT_DATA.mItemCountPerRow = 4; // 4 items in one row
		DEFAULT_DATA.mRowCountCameraTake = 3; // 3 rows in one page
		DEFAULT_DATA.mRowPerPage = 3;
		DEFAULT_DATA.mSecPageScrolling = 300; // 0.3 seconds
		DEFAULT_DATA.mSecWheelScrolling = 150; // 0.15 seconds
		// Coordinates and gaps are fixed-point ints made by EGL_FixedFromFloat. The layout code
		// only adds them or multiplies them by plain integer row and column counts, so they stay
		// in the same fixed-point scale.
		DEFAULT_DATA.mVFirst.setXYZ(MiniBgl.EGL_FixedFromFloat(-3.57F),
				MiniBgl.EGL_FixedFromFloat(0.0F),
				MiniBgl.EGL_FixedFromFloat(5.31F)); // first item's position
		DEFAULT_DATA.mXNextPos = MiniBgl.EGL_FixedFromFloat(2.38F); // X gap between
		// items
		DEFAULT_DATA.mZNextPos = MiniBgl.EGL_FixedFromFloat(-3.5F); // Z gap
		// between
		// items
		DEFAULT_DATA.mVecAcceleration.setXYZ(
				MiniBgl.EGL_FixedFromFloat(0.0F),
				MiniBgl.EGL_FixedFromFloat(0.0F),
				MiniBgl.EGL_FixedFromFloat(0.03F));
		DEFAULT_DATA.mCamera.m_From.setXYZ(MiniBgl.EGL_FixedFromFloat(0.0F),
				MiniBgl.EGL_FixedFromFloat(7.317F),
				MiniBgl.EGL_FixedFromFloat(-11.49F)); // camera position
		DEFAULT_DATA.mCamera.m_At.setXYZ(MiniBgl.EGL_FixedFromFloat(0.0F),
				MiniBgl.EGL_FixedFromFloat(0.0F), MiniBgl
				.EGL_FixedFromFloat(0.0F)); // camera direction
		DEFAULT_DATA.mCamera.m_Fov = MiniBgl.EGL_FixedFromFloat(45.0F);
		DEFAULT_DATA.mCamera.m_Near_Clip = 0X00010000;
		DEFAULT_DATA.mCamera.m_Far_Clip = MiniBgl.EGL_FixedFromFloat(22.0F);
		DEFAULT_DATA.mSzBBoxObject = "icon01";
		DEFAULT_DATA.mPressAlpha = 0.3F;
	}

	// initial data
	private InitData mInitData;
	/**
	 * When the constructor gets a null initData, this same object becomes mInitData, so edits made
	 * through getDefaultInitData change the live layout values.
	 */
	private InitData mDefaultData;

	// item collection
	private ArrayList<ArrayList<Item>> mVecItemList = null;

	// world of the object viewer
	BGLWorld mWorld = null;
	// camera of the object viewer
	BGLCamera mCamera = null;

	// click event handler collection
	private ArrayList<OnItemClickListener> mVecEventHandlers = null;

	private OnItemLongClickListener mLongClickListener = null;

	// viewer status
	public int mViewType;

	// object keyframe
	public int mObjectType;

	// current first index
	public BglInt mFirstCameraItem;

	// current status object
	private State mState;

	// new status object, will directly replace mState
	private State mStateNew;

	// key up/down action boolean
	private boolean mbKeyUpPressed;
	private boolean mbKeyDownPressed;

	/**
	 * Set at the start of onDestroy. Once it is true, the keyframe and alpha methods return early.
	 */
	private boolean mbObjectDestroyed;

	/**
	 * True between a touch down and the following up, but only while mViewType is 3. Every
	 * accepted setViewType call clears it.
	 */
	private boolean mbMouseDown;

	// accumulate mouse wheel
	public int mnWheel;

	// wheel scrolling direction
	public int mScrollingDirection;

	public int mWidth;
	public int mHeight;

	/**
	 * True when the world and camera came from the caller. onDestroy then leaves them alone
	 * instead of destroying them through the conductor.
	 */
	private boolean mIsUseExternal;

	private final String WORLD_NAME;

	private final String CAMERA_NAME;

	/**
	 * These axis and angle pairs are reapplied by control to every item's object on each tick,
	 * after its own rotation is reset. An angle change therefore shows on the next tick and does
	 * not accumulate.
	 */
	BGLFloatVector mAxisX;

	BGLFloatVector mAxisZ;

	float mRotationX;

	float mRotationZ;

	/**
	 * The first camera position recorded by the last range change in checkFirstPosition; the
	 * loaded range starts one row before it.
	 */
	private int mLastFirstIndex;

	/**
	 * The last loaded position from the same check; together with mLastFirstIndex it marks which
	 * positions hold live objects.
	 */
	private int mLastLastIndex;

	private VisibleRangeChangedListener mRangeListener;

	BaseObjectViewerAdapter mAdapter;

	/**
	 * Scratch outputs for positionToItem and itemToPosition, shared by several methods. Read them
	 * right after the call, because fillRegion and recycleRegion overwrite them.
	 */
	private BglInt mTemp1;

	private BglInt mTemp2;

	private int mLastKeyFrame;

	/**
	 * Pools of released objects, keyed by adapter child type (type 0 when there is no adapter).
	 * fillRegion takes from these pools before asking the adapter to build an object.
	 */
	private Hashtable<Integer, LinkedList<BGLObject>> mRecycler;

	/**
	 * Creates its own world and camera through the scenes conductor, binds them together and sizes
	 * the camera to the conductor's window. onDestroy destroys them later.
	 */
	public Viewer(BGLLayer parent, InitData initData) {
		super(parent);

		mInitData = null;
		mDefaultData = new InitData();
		mVecItemList = null;
		mWorld = null;
		mCamera = null;

		mVecEventHandlers = null;
		mLongClickListener = null;

		mViewType = 0;
		mObjectType = 11;
		mFirstCameraItem = new BglInt(0);
		mState = null;
		mStateNew = null;
		mbKeyUpPressed = false;
		mbKeyDownPressed = false;
		mbObjectDestroyed = false;
		mbMouseDown = false;
		mnWheel = 0;
		mScrollingDirection = 0;
		mWidth = 0;
		mHeight = 0;
		mIsUseExternal = false;
		mAxisX = new BGLFloatVector(1, 0, 0);
		mAxisZ = new BGLFloatVector(0, 0, 1);
		mRotationX = 0;
		mRotationZ = 0;
		mLastFirstIndex = mFirstCameraItem.getValue();
		mLastLastIndex = mLastFirstIndex;
		mRangeListener = null;
		mAdapter = null;
		mTemp1 = new BglInt();
		mTemp2 = new BglInt();
		mLastKeyFrame = 0;
		mRecycler = new Hashtable<Integer, LinkedList<BGLObject>>();

		sInstances++;

		WORLD_NAME = "_viewerWorld" + sInstances;
		CAMERA_NAME = "_viewerCamera" + sInstances;

		// set default value first
		setDefaultInitData();
		// then override it if user's initData is not null.
		if (initData == null) {
			mInitData = mDefaultData;
		} else {
			mInitData = initData;
		}
		BGLScenesConductor c = getConductor();
		BGLWorld world = c.initWorld(WORLD_NAME, true);
		BGLCamera camera = c.initCamera(CAMERA_NAME, mInitData.mCamera,
				c.getWindowWidth(), c.getWindowHeight());
		c.setWorldCameraBinding(WORLD_NAME, CAMERA_NAME);
		// createScene must come after the world is set up, because it positions the camera and
		// starts the entering state.
		createScene(world, camera);
	}

	/**
	 * Uses the caller's world and camera as they are. No world–camera binding is made here, and
	 * onDestroy leaves both alone.
	 */
	public Viewer(BGLLayer parent, InitData initData, BGLWorld world,
			BGLCamera camera) {
		super(parent);

		mInitData = null;
		mDefaultData = new InitData();
		mVecItemList = null;
		mWorld = null;
		mCamera = null;
		mVecEventHandlers = null;
		mLongClickListener = null;

		mViewType = 0;
		mObjectType = 11;
		mFirstCameraItem = new BglInt(0);
		mState = null;
		mStateNew = null;
		mbKeyUpPressed = false;
		mbKeyDownPressed = false;
		mbObjectDestroyed = false;
		mbMouseDown = false;
		mnWheel = 0;
		mScrollingDirection = 0;
		mWidth = 0;
		mHeight = 0;
		mIsUseExternal = false;
		mAxisX = new BGLFloatVector(1, 0, 0);
		mAxisZ = new BGLFloatVector(0, 0, 1);
		mRotationX = 0;
		mRotationZ = 0;
		mLastFirstIndex = mFirstCameraItem.getValue();
		mLastLastIndex = mLastFirstIndex;
		mRangeListener = null;
		mAdapter = null;
		mTemp1 = new BglInt();
		mTemp2 = new BglInt();
		mLastKeyFrame = 0;
		mRecycler = new Hashtable<Integer, LinkedList<BGLObject>>();

		sInstances++;

		WORLD_NAME = "_viewerWorld" + sInstances;
		CAMERA_NAME = "_viewerCamera" + sInstances;
		// set default value first
		setDefaultInitData();
		// then override it if user's initData is not null.
		if (initData == null) {
			mInitData = mDefaultData;
		} else {
			mInitData = initData;
		}
		mIsUseExternal = true;
		createScene(world, camera);
	}

	/**
	 * Replaces the groups and click listeners with empty lists and aims the camera at the row of
	 * mFirstCameraItem (0 after construction). It then starts in StateEntering, which
	 * getCurrentViewType reports as 1.
	 */
	private void createScene(BGLWorld world, BGLCamera camera) {

		mWorld = world;
		mCamera = camera;

		mVecItemList = new ArrayList<ArrayList<Item>>();

		mVecEventHandlers = new ArrayList<OnItemClickListener>();

		setCameraPosition(mFirstCameraItem.getValue());
		mState = new StateEntering(this);
	}

	/**
	 * Teardown order matters. The destroyed flag goes first so that keyframe and alpha calls made
	 * during teardown return early. Then objects are pooled and deleted, then both states are
	 * destroyed, and finally the world and camera are destroyed, only when this viewer created
	 * them.
	 */
	@Override
	public void onDestroy() {
		mbObjectDestroyed = true;

		if (mVecEventHandlers != null) {
			mVecEventHandlers.clear();
		}

		mLongClickListener = null;

		if (mVecItemList != null) {
			// recycleLists first moves every live object into the pools, so the loop that follows
			// deletes pooled and live objects together in one pass.
			recycleLists();

			for (LinkedList<BGLObject> list : mRecycler.values()) {
				for (BGLObject o : list) {
					if (o != null) {
						o.delete();
					}
				}
			}
			mRecycler.clear();

			mVecItemList.clear();
		}

		if (mStateNew != null) {
			mStateNew.destroyState();
			mStateNew = null;
		}

		if (mState != null) {
			mState.destroyState();
			mState = null;
		}

		if (!mIsUseExternal) {
			BGLScenesConductor conductor = getConductor();
			conductor.destroyCamera(CAMERA_NAME);
			conductor.destroyWorld(WORLD_NAME);
		}
	}

	public InitData getInitData() {
		return mInitData;
	}

	public InitData getDefaultInitData() {
		return mDefaultData;
	}

	public BGLWorld getBGLWorld() {
		return mWorld;
	}

	public BGLCamera getBGLCamera() {
		return mCamera;
	}

	public void setVisibility(boolean bVisiblility) {
		int i = bVisiblility ? 1 : 0;
		MiniBgl.bglSetWorldVisibility(mWorld, i);
	}

	public void setViewRenderRect(int w, int h) {
		mWidth = w;
		mHeight = h;
	}

	/**
	 * using adapter instead
	 */
	@Deprecated
	public boolean insertList(Item[] vecObjs) {

		if (vecObjs == null) {
			return false;
		}
		if (vecObjs.length == 0) {
			return false;
		}

		boolean bRet = false;

		int iNextPos = findNextIndexPosition();

		// The new group starts on a fresh row. With 4 items per row and groups of sizes 3 and 5,
		// findNextIndexPosition gives 9 and rounding up gives 12, so the first new object is
		// placed at column 0 of row 3.
		iNextPos = findNextRowFirstIndexPosition(iNextPos);

		ArrayList<Item> vecFilter = new ArrayList<Item>();

		for (int i = 0, N = vecObjs.length; i < N; i++) {
			BGLObject object = vecObjs[i].mB3D;
			// An object is placed and kept only if it is non-null and binds to the world (bind
			// returns 0). Items failing either test are dropped from the stored group; if none
			// survive, no group is added and false is returned.
			if (object != null
					&& MiniBgl.bglBindObjectToWorld(object, mWorld) == 0) {
				BglVector pos = new BglVector();

				// move to the correct position
				setPositionByIndex(iNextPos++, pos);
				MiniBgl.bglSetObjectPosition(object, pos, 1);
				vecFilter.add(vecObjs[i]);
			}
		}

		if (vecFilter.size() != 0) {
			if (mVecItemList == null)
				mVecItemList = new ArrayList<ArrayList<Item>>();
			mVecItemList.add(vecFilter);
			setKeyframeByObjectType();
			bRet = true;
		}

		return bRet;
	}

	/**
	 * Splits the first nObjs items into groups at items whose object handle is 0. For example, [A,
	 * B, pad, C, pad, pad, D] becomes groups [A, B], [C] and [D]; a run of pads counts as one
	 * split, and a leading pad adds nothing. Returns true if any group was added.
	 */
	public boolean insertPaddingList(Item[] vecObjs,
			int nObjs) {
		if(nObjs == 0)
		{
			return false;
		}

		boolean bRet = false;

		ArrayList<Item> vecFilter = new ArrayList<Item>();

		boolean bPadding = false;
		for(int i=0; i<nObjs; i++)
		{
			if(vecObjs[i].mB3D.getHandle() == 0)
			{
				if(bPadding == false)
				{
					if(insertList(vecFilter) == true)
					{
						bRet = true;
					}
					// The viewer keeps the list just inserted, so the next one starts anew.
					vecFilter = new ArrayList<Item>();
					bPadding = true;
				}
			}
			else
			{
				vecFilter.add(vecObjs[i]);
				bPadding = false;
			}
		}

		// The run after the last pad is still pending, so it is inserted here; when the input ends
		// on a pad, nothing is left to insert.
		if(bPadding == false)
		{
			if(insertList(vecFilter) == true)
			{
				bRet = true;
			}
		}

		return bRet;
	}

	/**
	 * using adapter instead
	 */
	@Deprecated
	public boolean insertListByIndex(Item[] vecObjs, int iList) {
		// make sure of coordinate

		if (vecObjs == null) {
			return false;
		}

		if (vecObjs.length == 0) {
			return false;
		}

		// An index equal to the group count appends through insertList. A smaller index replaces
		// the group at that index rather than inserting before it.
		if (iList > mVecItemList.size())
			return false;

		if (iList == mVecItemList.size())
			return insertList(vecObjs);

		ArrayList<Item> vecFilter = new ArrayList<Item>();

		for (int i = 0, N = vecObjs.length; i < N; i++) {
			// Only items that bind successfully go into the replacement group. doReposition then
			// lays out every group again, shifting later groups if the row count changed.
			if (MiniBgl.bglBindObjectToWorld(vecObjs[i].mB3D, mWorld) == 0) {
				vecFilter.add(vecObjs[i]);
			}
		}

		mVecItemList.set(iList, vecFilter);
		doReposition();

		setKeyframeByObjectType();

		return true;
	}

	/**
	 * This overload binds each non-null object but keeps every item whatever the bind result. It
	 * stores the passed list itself, so later changes the caller makes to that list also change
	 * the viewer's group.
	 */
	public boolean insertListByIndex(ArrayList<Item> vecObjs,
			int iList) {
		// make sure of coordinate

		if (vecObjs == null) {
			return false;
		}

		if (vecObjs.size() == 0) {
			return false;
		}

		if (iList > mVecItemList.size())
			return false;

		if (iList == mVecItemList.size())
			return insertList(vecObjs);

		int N = vecObjs.size();

		for (int i = 0; i < N; i++) {
			BGLObject o = vecObjs.get(i).mB3D;
			if (o != null) {
				MiniBgl.bglBindObjectToWorld(o, mWorld);
			}
		}

		mVecItemList.set(iList, vecObjs);

		doReposition();
		setKeyframeByObjectType();

		return true;
	}

	/**
	 * Appends to the end of an existing group and refuses an object handle of 0. doReposition then
	 * moves the following groups down a row whenever the group grows into a new row.
	 */
	public boolean insertItemByIndex(Item i, int iList) {
		// make sure of coordinate

		boolean bRet = false;

		if (i.mB3D.getHandle() == 0)
			return false;
		if (iList >= mVecItemList.size())
			return false;

		ArrayList<Item> vecObjs = mVecItemList.get(iList);

		vecObjs.add(i);

		doReposition();

		setKeyframeByObjectType();

		bRet = true;

		return bRet;
	}

	public boolean insertItemByIndex(Item i, int iList, int iItem) {
		// make sure of coordinate

		boolean bRet = false;

		if (i.mB3D.getHandle() == 0)
			return false;
		if (iList >= mVecItemList.size())
			return false;

		if (iItem > mVecItemList.get(iList).size())
			return false;

		// The item goes in before iItem; an iItem equal to the size appends.
		mVecItemList.get(iList).add(iItem, i);

		doReposition();

		setKeyframeByObjectType();

		bRet = true;

		return bRet;
	}

	public boolean removeListByIndex(int iList) {
		boolean bRet = false;

		if (iList >= mVecItemList.size())
			return false;

		mVecItemList.remove(iList);

		bRet = true;

		return bRet;
	}

	public boolean removeItemByIndex(int iList, int iItem) {
		boolean bRet = false;

		if (iList >= mVecItemList.size())
			return false;
		if (iItem >= mVecItemList.get(iList).size())
			return false;

		// The removed object is hidden and the items after it close the gap.
		BGLObject o = mVecItemList.get(iList).remove(iItem).mB3D;
		if (o != null) {
			o.setVisibility(0);
		}
		doReposition();

		bRet = true;

		return bRet;
	}

	/**
	 * Searches the groups in order using equals and removes only the first match. A group left
	 * empty is removed too, which lowers the list index of every later group.
	 */
	public boolean removeItem(Item itm) {
		final int M = mVecItemList.size();
		ArrayList<Item> list;
		for (int i = 0; i < M; i++) {
			list = mVecItemList.get(i);
			if (list.contains(itm) == true) {
				list.remove(itm);
	      		if (list.isEmpty() == true) {
	      			mVecItemList.remove(i);
	      		}
				itm.mB3D.setVisibility(0);
				doReposition();
				return true;
			}
		}
		return false;
	}

	/**
	 * using adapter instead
	 */
	@Deprecated
	public void clearAll() {
		// Resets the first camera row to 0 and moves the camera there, then empties the groups;
		// pooled objects and listeners are kept.
		mFirstCameraItem.setValue(0);
		if (mInitData != null) {
			setCameraPosition(mFirstCameraItem.getValue()); // reset camera to
			// the first row
		}
		if (mVecItemList != null) {
			mVecItemList.clear();
		}
	}

	/**
	 * Ignores null and any listener already registered (compared by reference), so each listener
	 * is called once per click.
	 */
	public void addOnItemClickListener(OnItemClickListener eh) {
		if (eh != null) {
			for (int i = 0; i < mVecEventHandlers.size(); i++) {
				if (eh == mVecEventHandlers.get(i))
					return;
			}
		} else
			return;

		mVecEventHandlers.add(eh);
	}

	public void removeOnItemClickListener(OnItemClickListener eh) {
		if (eh != null) {
			for (int i = 0; i < mVecEventHandlers.size(); i++) {
				if (eh == mVecEventHandlers.get(i)) {
					mVecEventHandlers.remove(i);
					return;
				}
			}
		}
	}

	/**
	 * set the state of the Viewer to run the corresponding action.
	 * 
	 * @param viewType view type, 1 (enter) to 6 (page scroll)
	 * @param param Integer scrolling direction (7 or 8) || FadingParam
	 * @return true if the view type was applied
	 */
	public boolean setViewType(int viewType, Object param) {
		// Every accepted type destroys both the current state and any queued one before installing
		// the new state, so a pending changeState request is dropped.
		switch (viewType) {
		case 1: {
			releaseState();
			mState = new StateEntering(this);
			break;
		}

		case 2: {
			releaseState();
			mState = new StateExiting(this);
			break;
		}

		case 3: {
			releaseState();
			mState = new StateViewing(this);
			mnWheel = 0;
			break;
		}

		case 4: {
			// This case goes ahead only when the public field mViewType already equals 4.
			// Otherwise the call returns false and the current state is kept.
			if (mViewType != viewType)
				return false;

			// param must be a non-null Integer here, because unboxing null throws. Any direction
			// other than 7 or 8 becomes 7.
			int scrollingDirection = (Integer) param;

			if (scrollingDirection != 7
					&& scrollingDirection != 8) {
				scrollingDirection = 7;
			}

			releaseState();
			mState = new StateRowScrolling(this, scrollingDirection);
			break;
		}

		case 5: {
			// The fallback is fading type 9 over 500 ms. It is used for a null param or for a
			// fading type other than 9 or 10; a non-null param of another class makes the cast
			// throw.
			FadingParam fpDef = new FadingParam();
			fpDef.mFadingType = 9;
			fpDef.mSec = 500; // 0.5 seconds

			FadingParam fpTmp;

			FadingParam pfp = (FadingParam) param;

			if (pfp == null) {
				fpTmp = fpDef;
			} else {
				if (!(pfp.mFadingType == 9 || pfp.mFadingType == 10)) {
					fpTmp = fpDef;
				} else {
					fpTmp = pfp;
				}
			}

			releaseState();
			mState = new StateFading(this, fpTmp);
			break;
		}

		case 6: {

			int scrollingDirection = (Integer) param;

			if (scrollingDirection != 7
					&& scrollingDirection != 8) {
				scrollingDirection = 7;
			}

			releaseState();
			mState = new StatePageScrolling(this, scrollingDirection);
			break;
		}

		default: {
			return false;
		}
		}

		// Reached only for types 1 to 6: the world is shown and any pressed state left from touch
		// is cleared.
		setVisibility(true);

		mbMouseDown = false;

		return true;
	}

	/**
	 * get the current view type of the Viewer.
	 */
	public int getCurrentViewType() {
		// Maps the state's class back to the numbers setViewType accepts. 0 means there is no
		// current state, as after onDestroy.
		if (mState != null) {
			if (mState instanceof StateEntering) {
				return 1;
			} else if (mState instanceof StateExiting) {
				return 2;
			} else if (mState instanceof StateViewing) {
				return 3;
			} else if (mState instanceof StateRowScrolling) {
				return 4;
			} else if (mState instanceof StateFading) {
				return 5;
			} else if (mState instanceof StatePageScrolling) {
				return 6;
			}
		}

		return 0;
	}

	/**
	 * With object type 11, every object is set to its last keyframe: the keyframe count of the
	 * first camera item's object, minus 1. Any other type sets keyframe 0. setKeyframeByObjectType
	 * does the same without storing a type.
	 */
	public void setObjectType(int objectType) {
		mObjectType = objectType;

		if (mObjectType == 11) {
			int n = getObjectKeyframeLength();
			setObjectKeyframe(n - 1);
		} else {
			setObjectKeyframe(0);
		}
	}

	/**
	 * called to update the state of the object viewer
	 */
	@Override
	public void control() {
		boolean bRet = false;

		if (mState != null)
			bRet = mState.control();

		// A queued state waits until the current state's control returns false, or until there is
		// no current state. It then replaces the current state and runs its first control within
		// the same tick.
		if (!bRet && mStateNew != null) {
			// replace state and run first control of the new state
			if (mState != null) {
				mState.destroyState();
				mState = null;
			}
			mState = mStateNew;
			mStateNew = null;
			mState.control();
		}

		// Runs after the state, which may have moved the camera, so the loaded range follows the
		// camera position just set.
		checkFirstPosition();

		// control rotation
		final int M = mVecItemList.size();
		for (int i = 0; i < M; i++) {
			ArrayList<Item> items = mVecItemList.get(i);
			final int N = items.size();
			for (int j = 0; j < N; j++) {
				BGLObject o = items.get(j).mB3D;
				if (o != null) {
					// Resetting before rotating makes the angles absolute: applying the same
					// mRotationX on every tick gives the same pose rather than a spin.
					o.resetSelfRotation();
					o.rotateQuat(mAxisX, mRotationX, 0);
					o.rotateQuat(mAxisZ, mRotationZ, 0);
				}
			}
		}

		super.control();
	}

	/**
	 * With an adapter, objects are kept only for the camera's rows plus one row above. When the
	 * first camera position changes, positions leaving the range are pooled and positions entering
	 * it are filled. Everything is then repositioned, and the listener gets the old and new first
	 * loaded positions. Nothing happens while the first position stays the same.
	 */
	private void checkFirstPosition() {
		int currentFirst = getFirstCameraPosition();
		if (currentFirst != mLastFirstIndex) {
			int currentLast = getLastCameraPosition(currentFirst);
			Log.e("debug", "current first : " + currentFirst + ", last : "
					+ currentLast);

			// The loaded range starts one row before the first camera row, clamped at 0; with 4
			// items per row, a first position of 8 gives 4.
			int currentRealFirst = Math.max(0,
							currentFirst - mInitData.mItemCountPerRow);
			int lastRealFirst = Math.max(0,
							mLastFirstIndex - mInitData.mItemCountPerRow);

			int recycleFirst, recycleLast, fillFirst, fillLast;
			// When the first position moves back, the rows after the new last row, up to the old
			// last position, are pooled. Filling runs from the new real first up to the row before
			// the old real first, capped at the new last.
			if (currentFirst < mLastFirstIndex) {
				//swipe down
				int lastEnd =
					(currentLast
					/ mInitData.mItemCountPerRow)
					* mInitData.mItemCountPerRow
					+ mInitData.mItemCountPerRow - 1;
				recycleFirst = findNextRowFirstIndexPosition(lastEnd);
				recycleLast = mLastLastIndex;
				fillFirst = currentRealFirst;
				// After a jump past the old range, only the new range is filled.
				fillLast = Math.min(findPreviousRowLastIndexPosition(lastRealFirst), currentLast);
			} else {
				//swipe up
				recycleFirst = lastRealFirst;
				// Trace with 4 items per row and one 40-item group, where first moves from 8 to
				// 12. The old range was 4..27 and the new real first is 8, so positions 4..7 are
				// pooled. The old last row ends at 27, so 28..31 are filled, giving the new range
				// 8..31.
				recycleLast = findPreviousRowLastIndexPosition(currentRealFirst);
				int lastEnd =
					(mLastLastIndex
					/ mInitData.mItemCountPerRow)
					* mInitData.mItemCountPerRow
					+ mInitData.mItemCountPerRow - 1;
				fillFirst = Math.max(findNextRowFirstIndexPosition(lastEnd), currentRealFirst);
				fillLast = currentLast;
			}

			// An empty or inverted span skips its step, and a span whose last position is 0 is not
			// pooled.
			if (recycleFirst <= recycleLast && recycleLast != 0)
				recycleRegion(recycleFirst, recycleLast);

			if (fillFirst <= fillLast)
				fillRegion(fillFirst, fillLast);

			doReposition();

			mLastFirstIndex = currentFirst;
			mLastLastIndex = currentLast;

			// The listener gets the old and new first loaded positions (4 and 8 in the trace
			// above), not the camera positions.
			if (mRangeListener != null) {
				mRangeListener.onRangeChanged(lastRealFirst, currentRealFirst);
			}
		}
	}

	public void setVisibleRangeChangedListener(VisibleRangeChangedListener l) {
		mRangeListener = l;
	}

	@Override
	public boolean onTouchEvent(BGLCamera camera, MotionEvent event) {
		// The touch coordinates are truncated to ints before the state sees them. The return value
		// is whatever the current state reports, or false when there is no state.
		int x = (int) event.getX();
		int y = (int) event.getY();

		int action = event.getAction();

		if (mViewType == 3) {
			if (action == MotionEvent.ACTION_DOWN) {
				mbMouseDown = true;
			} else if (action == MotionEvent.ACTION_UP) {
				mbMouseDown = false;
			}
		}

		boolean ret = false;
		if (mState != null) {
			ret = mState.mouseEvent(x, y, action);
		}
		return ret;
	}

	public boolean keyEvent(int code, int stKeyUpDown) {
		return false;
	}

	public int getControlTimes() {
		// Needs a current state; mState is null after onDestroy.
		return mState.getControlTimes();
	}

	/**
	 * get the first item of the current row being captured by the camera.
	 */
	Item getFirstCameraItem() {
		// find the first index position which will by capture by current
		// camera
		Item item;
		// Side effect: refreshes mFirstCameraItem from the camera's look-at point before mapping
		// it to an item.
		getFirstItemPositionByCameraPosition(mFirstCameraItem, true);

		// in case that there's no item behind cameraItem
		while (true) {
			int iNext = findNextIndexPosition();

			if (mFirstCameraItem.getValue() < iNext)
				break;

			mFirstCameraItem.setValue(iNext
					- iNext % mInitData.mItemCountPerRow);
			break;
		}

		BglInt iList = new BglInt(0);
		BglInt iItem = new BglInt(0);

		boolean bRet = positionToItem(mFirstCameraItem.getValue(), iList, iItem);

		// The item is null when the refreshed position is a padding slot or lies beyond every
		// group.
		if (!bRet) {
			Log.d(TAG, "getFirstCameraItem >> internal index supposed to be always correct");
			item = null;
		} else {
			item = mVecItemList.get(iList.getValue()).get(iItem.getValue());
		}
		return item;
	}

	public int getFirstVisiblePosition() {
		return Math.max(0, mLastFirstIndex - mInitData.mItemCountPerRow);
	}

	public int getLastVisiblePosition() {
		return mLastLastIndex;
	}

	public Pair<Integer, Integer> getFirstVisibleListIndex() {
		int pos = getFirstVisiblePosition();
		return getItemIndexFromPosition(pos);
	}

	public Pair<Integer, Integer> getLastVisibleListIndex() {
		int pos = getLastVisiblePosition();
		return getItemIndexFromPosition(pos);
	}

	public Pair<Integer, Integer> getItemIndexFromPosition(int pos) {
		// The pair copies the scratch values, so it stays valid after later calls reuse mTemp1 and
		// mTemp2. It is null when pos maps to no item.
		return positionToItem(pos, mTemp1, mTemp2)
		? new Pair<Integer, Integer>(mTemp1.getValue(), mTemp2.getValue())
		: null;
	}

	public int getPositionByItemIndex(int groupPosition,
			int childPosition) {
		return itemToPosition(groupPosition, childPosition, mTemp1)
		? mTemp1.getValue() : -1;
	}

	public BGLObject getItemAtPosition(int position) {
		return positionToItem(position, mTemp1, mTemp2)
		? mVecItemList.get(mTemp1.getValue()).get(mTemp2.getValue()).mB3D
				: null;
	}

	public BGLObject getItemAtListPosition(int listIndex,
			int itemIndex) {
		if (listIndex < 0 || listIndex >= mVecItemList.size()) {
			return null;
		}
		final ArrayList<Item> list = mVecItemList.get(listIndex);
		if (itemIndex < 0 || itemIndex >= list.size()) {
			return null;
		}
		return list.get(itemIndex).mB3D;
	}

	public int getFirstCameraPosition() {
		getFirstItemPositionByCameraPosition(mFirstCameraItem, true);

		while (true) {
			int iNext = findNextIndexPosition();

			if (mFirstCameraItem.getValue() < iNext)
				break;

			mFirstCameraItem.setValue(iNext
					- iNext % mInitData.mItemCountPerRow);
			break;
		}
		return mFirstCameraItem.getValue();
	}

	private int getLastCameraPosition() {
		int first = getFirstCameraPosition();
		return getLastCameraPosition(first);
	}

	/**
	 * Walks forward from first through the groups for up to 19 positions, jumping to the next row
	 * start between groups, then pulls the end back to the last real item of its row. With 4 per
	 * row and groups of 3 and 5, first 0 walks to 3, jumps to 4, walks to 9, and returns 8 because
	 * position 9 is empty. A first position that maps to no item is returned unchanged.
	 */
	public int getLastCameraPosition(int first) {
		final BglInt listIndex = new BglInt();
		final BglInt itemIndex = new BglInt();
		if (positionToItem(first, listIndex, itemIndex)) {
			int lIndex = listIndex.getValue();
			int iIndex = itemIndex.getValue();
			final int bound = first + 19;
			int last = first;
			final int listSize = mVecItemList.size();

			int nextRow = last;
			while (nextRow < bound && lIndex < listSize) {
				last = nextRow;
				final ArrayList<Item> list = mVecItemList.get(lIndex++);
				int listCount = list.size();
				int count = Math.min(bound - last, listCount - iIndex);
				last += count;
				iIndex = 0;
				nextRow = findNextRowFirstIndexPosition(last);
			}
			last = findPreviousRowLastIndexPosition(last);
			first = last;
		}
		return first;
	}


	public boolean setFirstCameraItem(int index) {
		return setCameraPosition(index, 0);
	}

	/**
	 * Moves the camera so that iPos shows at screen slot iScrn, where slot 0 is one row above the
	 * first camera row. iPos must be below the total rounded up to a full row, and iScrn below
	 * five rows of slots; otherwise nothing moves and false is returned.
	 */
	public boolean setCameraPosition(int iPos, int iScrn) {
		boolean bRet = false;

		if (iPos < 0
				|| iPos >= findNextRowFirstIndexPosition(findNextIndexPosition()))
			return bRet;

		if (iScrn < 0 || iScrn >= mInitData.mItemCountPerRow * 5)
			return bRet;

		int iLast = findFirstCameraItemOnLowerBoundary();

		// With 4 per row, iPos 10 and iScrn 6 give 10 - (6 - 4) = 8, which is already a row start,
		// so the camera takes row 2 and position 10 lands in slot 6. Java's remainder keeps the
		// sign, so a negative value rounds toward zero: -5 becomes -4.
		int i = iPos - (iScrn - mInitData.mItemCountPerRow);
		i = i - i % mInitData.mItemCountPerRow;

		// The cap keeps the camera from starting past the row whose camera view ends with the last
		// item.
		if (i >= iLast)
			i = iLast;

		setCameraPosition(i);

		BglInt pos = new BglInt(i);
		// The first position is read back from the camera, which may have been clamped, so
		// mFirstCameraItem matches where the camera really is before the range check.
		getFirstItemPositionByCameraPosition(pos, true);
		mFirstCameraItem.setValue(pos.getValue());

		//after setting, need check
		checkFirstPosition();

		bRet = true;
		return bRet;
	}

	public Item getItemByIndex(int iList, int iItem) {
		return iList >= mVecItemList.size() ? null : (iItem >= mVecItemList
				.get(iList).size() ? null
						: mVecItemList.get(iList).get(iItem));
	}

	public Item getItemByPosition(int iPos) {
		BglInt iList = new BglInt(0);
		BglInt iItem = new BglInt(0);
		return !positionToItem(iPos, iList, iItem) ? null : mVecItemList.get(
				iList.getValue()).get(iItem.getValue());
	}

	/**
	 * Steps through the groups, treating each group's span as its size rounded up to a full row.
	 * With 4 per row and groups of 3 and 5, position 5 leaves 5 - 4 = 1 after group 0 and maps to
	 * group 1, item 1. Position 3 leaves -1 (the padding slot), so the method returns false. Null
	 * outputs are allowed and simply left unset.
	 */
	public boolean positionToItem(int iPos, BglInt iList, BglInt iItem) {
		if (iPos < 0)
			return false;

		int nextListPos = 0;
		int currentListPos;
		final int M = mVecItemList.size();
		int listSize;

		for (int i = 0; i < M; i++) {
			listSize = mVecItemList.get(i).size();
			currentListPos = nextListPos;
			if (iPos < listSize) {
				if (iList != null) {
					iList.setValue(i);
				}
				if (iItem != null) {
					iItem.setValue(iPos);
				}
				return true;
			} else {
				nextListPos = findNextRowFirstIndexPosition(
						currentListPos + listSize);
				iPos -= (nextListPos - currentListPos);
				if (iPos < 0) {
					return false;
				}
			}
		}
		return false;
	}

	/**
	 * Adds up the earlier groups' sizes, rounding up to a row start after each one, then adds
	 * iItem. With groups of 3 and 5, group 1, item 1 gives 4 + 1 = 5, the inverse of
	 * positionToItem.
	 */
	public boolean itemToPosition(int iList, int iItem, BglInt iPos) {
		boolean bRet = false;

		if (iList >= mVecItemList.size()) {
			return false;
		}

		if (iItem >= mVecItemList.get(iList).size()) {
			return false;
		}

		iPos.setValue(0);
		for (int i = 0; i < iList; i++) {
			int tmpe = iPos.getValue()
					+ mVecItemList.get(i).size();
			iPos.setValue(tmpe);
			int val = findNextRowFirstIndexPosition(tmpe);
			iPos.setValue(val);
		}

		iPos.setValue(iPos.getValue() + iItem);

		bRet = true;

		return bRet;
	}

	boolean getScreenIndexByPosition(int iPos, BglInt iScrn) {
		BglInt iFirst = new BglInt(0);
		getFirstItemPositionByCameraPosition(iFirst, false);

		// Slot 0 lies one row above the first camera row, as setCameraPosition takes it.
		iScrn.setValue(iPos - iFirst.getValue() + mInitData.mItemCountPerRow);
		return true;
	}

	public int getScreenIndexByPosition(int pos) {
		return getScreenIndexByPosition(pos, mTemp1) ? mTemp1.getValue() : -1;
	}

	private void setDefaultInitData() {
		mDefaultData.mControlTimesPerSecond = 30; // 30 times per second
		mDefaultData.mSecFlick = 250; // 0.25 seconds
		mDefaultData.mSecReposition = 100; // 0.1 seconds
		mDefaultData.mSecRepositionOutOfBoundary = 500; // 0.5 seconds
		mDefaultData.mSecRowScrolling = 500; // 0.5 seconds
		mDefaultData.mItemCountPerRow = 4; // 4 items in one row
		mDefaultData.mRowCountCameraTake = 3; // 3 rows in one page
		mDefaultData.mRowPerPage = 3;
		mDefaultData.mSecPageScrolling = 300; // 0.3 seconds
		mDefaultData.mSecWheelScrolling = 150; // 0.15 seconds
		mDefaultData.mVFirst.setXYZ(MiniBgl.EGL_FixedFromFloat(-3.57F),
				MiniBgl.EGL_FixedFromFloat(0.0F),
				MiniBgl.EGL_FixedFromFloat(5.31F)); // first
		// item's
		// position
		mDefaultData.mXNextPos = MiniBgl.EGL_FixedFromFloat(2.38F); // X
		// gap
		// between
		// items
		mDefaultData.mZNextPos = MiniBgl.EGL_FixedFromFloat(-3.5F); // Z
		// gap
		// between
		// items
		mDefaultData.mVecAcceleration.setXYZ(
				MiniBgl.EGL_FixedFromFloat(0.0F),
				MiniBgl.EGL_FixedFromFloat(0.0F),
				MiniBgl.EGL_FixedFromFloat(0.02F));
		mDefaultData.mCamera.m_From.setXYZ(MiniBgl.EGL_FixedFromFloat(0.0F),
				MiniBgl.EGL_FixedFromFloat(7.317F),
				MiniBgl.EGL_FixedFromFloat(-11.49F)); // camera
		// position
		mDefaultData.mCamera.m_At.setXYZ(MiniBgl.EGL_FixedFromFloat(0.0F),
				MiniBgl.EGL_FixedFromFloat(0.0F),
				MiniBgl.EGL_FixedFromFloat(0.0F)); // camera
		// direction
		mDefaultData.mCamera.m_Fov = MiniBgl.EGL_FixedFromFloat(45.0F);
		mDefaultData.mCamera.m_Near_Clip = 0X00010000;
		mDefaultData.mCamera.m_Far_Clip = MiniBgl.EGL_FixedFromFloat(22.0F);
		mDefaultData.mSzBBoxObject = "icon01";
		mDefaultData.mPressAlpha = 0.3F;
	}

	/**
	 * Puts the look-at point on row iPos / mItemCountPerRow by adding that many Z gaps to the
	 * configured look-at, then clamps it to the scroll bounds without tolerance. The camera
	 * position keeps the configured eye-to-target offset, so the view direction never changes
	 * while scrolling.
	 */
	private void setCameraPosition(int iPos) {
		BglVector vAt;
		BglVector vFixed;
		vAt = new BglVector();
		vFixed = new BglVector();

		int nRow = iPos / mInitData.mItemCountPerRow;
		vAt.setX(mInitData.mCamera.m_At.getX());
		vAt.setY(mInitData.mCamera.m_At.getY());
		vAt.setZ(mInitData.mCamera.m_At.getZ() + mInitData.mZNextPos
				* nRow);

		if (fixIfOutOfBoundary(vAt, vFixed, false)) {
			vAt.setXYZ(vFixed.getX(), vFixed.getY(), vFixed.getZ());
		}

		MiniBgl.bglSetCameraAt(mCamera, vAt);

		vAt.setX(vAt.getX() + mInitData.mCamera.m_From.getX()
				- mInitData.mCamera.m_At.getX());
		vAt.setY(vAt.getY() + mInitData.mCamera.m_From.getY()
				- mInitData.mCamera.m_At.getY());
		vAt.setZ(vAt.getZ() + mInitData.mCamera.m_From.getZ()
				- mInitData.mCamera.m_At.getZ());

		MiniBgl.bglSetCameraPos(mCamera, vAt);
	}

	/**
	 * Only Z is checked. On an overshoot, vFix gets the clamped Z along with vPos's X and Y, and
	 * the method returns true; inside the bounds, vFix is left untouched and it returns false.
	 * Because the gaps are negative, tolerance widens both bounds: the upper bound by two row gaps
	 * and the lower bound by mRowCountCameraTake gaps.
	 */
	public boolean fixIfOutOfBoundary(BglVector vPos, BglVector vFix,
			boolean bTolerance) {
		boolean bRet = false;

		if (vPos == null)
			return bRet;
		if (vFix == null)
			return bRet;

		int zUpper = getUpperBoundary()
				- (bTolerance ? getUpperTolerance() : 0);
		int zLower = getLowerBoundary()
				+ (bTolerance ? getLowerTolerance() : 0);

		if (vPos.getZ() > zUpper) {
			vFix.setZ(zUpper);
		} else if (vPos.getZ() < zLower) {
			vFix.setZ(zLower);
		} else {
			return bRet;
		}

		vFix.setX(vPos.getX());
		vFix.setY(vPos.getY());

		bRet = true;

		return bRet;
	}

	/**
	 * The upper bound is two row gaps above row 0's look-at Z; with the default gap of -3.5 this
	 * is +7.0 in fixed point.
	 */
	private int getUpperBoundary() {
		return -(mInitData.mZNextPos * 2);
	}

	/**
	 * The lower bound is the Z offset from the first item to the row chosen by
	 * findFirstCameraItemOnLowerBoundary.
	 */
	private int getLowerBoundary() {
		BglVector vObj = new BglVector();

		int iPos = findFirstCameraItemOnLowerBoundary();

		setPositionByIndex(iPos, vObj);

		return vObj.getZ() - mInitData.mVFirst.getZ();
	}

	private int getUpperTolerance() {
		return mInitData.mZNextPos * 2;
	}

	private int getLowerTolerance() {
		return mInitData.mRowCountCameraTake * mInitData.mZNextPos;
	}

	/**
	 * The column is index % mItemCountPerRow and the row is index / mItemCountPerRow. With the
	 * defaults, index 6 is column 2, row 1, giving X = -3.57 + 2 × 2.38 = 1.19 and Z = 5.31 - 3.5
	 * = 1.81; Y stays that of the first item.
	 */
	private void setPositionByIndex(int index, BglVector pos) {

		pos.setXYZ(mInitData.mVFirst.getX(),
				mInitData.mVFirst.getY(),
				mInitData.mVFirst.getZ());

		if (index == 0) {
			return;
		}

		{
			int x = pos.getX() + (index % mInitData.mItemCountPerRow)
					* mInitData.mXNextPos;
			int z = pos.getZ() + (index / mInitData.mItemCountPerRow)
					* mInitData.mZNextPos;

			pos.setX(x);
			pos.setZ(z);
		}
	}

	/**
	 * Returns the first row position from which mRowCountCameraTake rows end with the row holding
	 * the last item. With 4 per row and 3 rows, 18 positions give 18 % 12 = 6 and one row back, so
	 * 18 - 6 - 4 = 8 (rows 2 to 4); 9 positions give 0, and 24 gives 24 - 12 = 12.
	 */
	public int findFirstCameraItemOnLowerBoundary() {
		int iNextPos = findNextIndexPosition();
		int iPos;

		int nMod = iNextPos
				% (mInitData.mItemCountPerRow * mInitData.mRowCountCameraTake);

		if (nMod > 0) {
			int nRowBack = mInitData.mRowCountCameraTake
					- (nMod / mInitData.mItemCountPerRow + 1);
			iPos = iNextPos - nMod - mInitData.mItemCountPerRow
					* nRowBack;
			if (iPos < 0)
				iPos = 0;
		} else {
			// An empty viewer also lands here and gets a negative position: -12 with the defaults.
			iPos = iNextPos - mInitData.mItemCountPerRow
					* mInitData.mRowCountCameraTake;
		}

		return iPos;
	}

	/**
	 * Returns the total number of positions, including padding at group ends. Groups of 3 and 5 at
	 * 4 per row take 0..2, padding at 3, and 4..8, so the result is 9.
	 */
	private int findNextIndexPosition() {
		int iPos = 0;
		final int N = mVecItemList.size();
		for (int i = 0; i < N; i++) {
			iPos = findNextRowFirstIndexPosition(iPos);
			iPos += mVecItemList.get(i).size();
		}
		return iPos;
	}

	/**
	 * Rounds up to a multiple of mItemCountPerRow: 5 gives 8, and 8 stays 8.
	 */
	private int findNextRowFirstIndexPosition(int iCurrent) {
		int row = (iCurrent / mInitData.mItemCountPerRow);
		int nextIndex = iCurrent % mInitData.mItemCountPerRow != 0 ? (row + 1)
				* mInitData.mItemCountPerRow : row
					* mInitData.mItemCountPerRow;

				return nextIndex;
	}

	/**
	 * Picks the row before iCurrent when iCurrent is a row start, otherwise iCurrent's own row,
	 * then returns the last position in that row that maps to an item. With 4 per row and groups
	 * of 3 and 5, 4 gives 2 and 6 gives 7. When the row's first position maps to nothing (as for
	 * 0), iCurrent is returned unchanged.
	 */
	private int findPreviousRowLastIndexPosition(int iCurrent) {
		int row = (iCurrent / mInitData.mItemCountPerRow);
		int previousIndex = iCurrent % mInitData.mItemCountPerRow != 0 ? (row)
				* mInitData.mItemCountPerRow : (row - 1)
					* mInitData.mItemCountPerRow;
				final int end = previousIndex + mInitData.mItemCountPerRow - 1;

				final BglInt listIndex = new BglInt();
				final BglInt itemIndex = new BglInt();
				if (positionToItem(previousIndex, listIndex, itemIndex)) {
					previousIndex++;
					while (true) {
						if (positionToItem(previousIndex, listIndex, itemIndex)) {
							previousIndex++;
							if (previousIndex > end) {
								break;
							}
						} else {
							break;
						}
					}
					iCurrent = previousIndex - 1;
				}
				return iCurrent;
	}

	public boolean isRowStart(int pos) {
		return pos % mInitData.mItemCountPerRow == 0;
	}

	public boolean isValidRow(int pos) {
		int index = (pos / mInitData.mItemCountPerRow)
				* mInitData.mItemCountPerRow;
		return positionToItem(index, null, null);
	}

	/**
	 * A row start would otherwise select the previous row, so it is first moved to the next row
	 * start. Both cases then give the last item position of pos's row; for example, 0 gives 2 with
	 * groups of 3 and 5.
	 */
	public int getRowEndPosition(int pos) {
		pos = isRowStart(pos) ? pos + mInitData.mItemCountPerRow : pos;
		return findPreviousRowLastIndexPosition(pos);
	}

	/**
	 * replace mStateNew with new state st
	 * @param st
	 */
	public void changeState(State st) {
		// Queues st to replace the current state once control finds the current state done. A
		// state already queued is destroyed first, so only the newest request survives.
		if (mStateNew != null) {
			mStateNew.destroyState();
			mStateNew = null;
		}

		mStateNew = st;
	}

	/**
	 * release mState and mStateNew
	 */
	private void releaseState() {
		if (mState != null) {
			mState.destroyState();
			mState = null;
		}

		if (mStateNew != null) {
			mStateNew.destroyState();
			mStateNew = null;
		}
	}

	public void setObjectKeyframe(int kf) {

		if (mbObjectDestroyed) {
			return;
		}

		final int M = mVecItemList.size();
		for (int i = 0; i < M; i++) {
			ArrayList<Item> list = mVecItemList.get(i);
			final int N = list.size();
			for (int j = 0; j < N; j++) {
				BGLObject o = list.get(j).mB3D;
				if (o != null) {
					assert o.getHandle() != 0 : "Error : No Object Handler";
					MiniBgl.bglSetObjectKeyFrame(o, kf);
				}
			}
		}
	}

	/**
	 * Reads the keyframe of the first camera item's object, refreshing mFirstCameraItem along the
	 * way. Returns 0 after onDestroy, when there is no item, or when the item has no object
	 * loaded.
	 */
	public int getObjectKeyframe() {
		if (mbObjectDestroyed) {
			return 0;
		}
		Item item = getFirstCameraItem();
		if (item == null) {
			return 0;
		}
		if (item.mB3D == null) {
			return 0;
		}
		return item.mB3D.getKeyFrame();
	}

	public int getObjectKeyframeLength() {
		if (mbObjectDestroyed) {
			return 0;
		}
		Item item = getFirstCameraItem();
		if (item == null) {
			return 0;
		}
		if (item.mB3D == null) {
			return 0;
		}
		return item.mB3D.getKeyFrameLength();
	}

	public void setObjectAlpha(int alpha) {

		if (mbObjectDestroyed) {
			return;
		}

		final int M = mVecItemList.size();
		for (int i = 0; i < M; i++) {
			ArrayList<Item> list = mVecItemList.get(i);
			final int N = list.size();
			for (int j = 0; j < N; j++) {
				BGLObject o = list.get(j).mB3D;
				if (o != null) {
					if (o.getHandle() == 0) {
						Log.d(TAG, "setObjectAlpha >> NO Object Handle");
					}
					MiniBgl.bglSetObjectAlpha(o, alpha);
				}
			}
		}
	}

	/**
	 * Casts a ray from the camera through screen point (x, y) and tests it against each item's
	 * sub-object named mSzBBoxObject, not the whole object. Groups and items are scanned from last
	 * to first and the first hit wins, so where hit boxes overlap the later item takes the touch.
	 * Objects without that sub-object cannot be hit.
	 */
	public boolean hitObjectTest(int x, int y, BglInt iList, BglInt iItem) {
		BglVector sv = new BglVector();

		if (MiniBgl.bglGetShootingVector(mCamera, x, y, sv) == 0) {
			BglVector vCamera = new BglVector();
			BglVector vHit = new BglVector();

			MiniBgl.bglGetCameraPos(mCamera, vCamera);

			// check whether we hit any object

			final int M = mVecItemList.size();
			ArrayList<Item> list;
			BGLObject o;
			for (int i = M-1; i>=0; i--) {
				list = mVecItemList.get(i);

				final int N = list.size();

				for (int j = N-1; j>=0; j--) {
					o = list.get(j).mB3D;

					if (o != null) {
						BglHandle obj = new BglHandle();
						MiniBgl.bglGetObjectByName(o, mInitData.mSzBBoxObject, obj);
						if (obj.getHandle() != 0) {
							if(MiniBgl.bglRayHitObject(vCamera, sv, obj, vHit, 1) == 0) {
								iList.setValue(i);
								iItem.setValue(j);
								return true;
							}
						}
					}
				}
			}
		}
		return false;
	}

	/**
	 * Sets the object's alpha back to 1.0, then notifies the single long-click listener if there
	 * is one. The indices are not bounds-checked.
	 */
	public void doLongHitObjectRespond(int iList, int iItem) {
		Item item = mVecItemList.get(iList).get(iItem);
		if(item.mB3D != null)
		{
			item.mB3D.setAlpha(1.0F);
		}

		if (mLongClickListener != null) {
			mLongClickListener.onItemLongClick(this, item.mB3D, iList, iItem);
		}
	}

	/**
	 * Calls every registered click listener, in registration order, with the item's object and its
	 * group and item indices. The indices are not bounds-checked.
	 */
	public void doHitObjectRespond(int iList, int iItem) {
		Item item = mVecItemList.get(iList).get(iItem);

		int M = mVecEventHandlers.size();

		for (int i = 0; i < M; i++) {
			BglInt iPos = new BglInt(0);
			itemToPosition(iList, iItem, iPos);
			OnItemClickListener handler = mVecEventHandlers.get(i);
			handler.onItemClick(item.mB3D, iList, iItem);
		}
	}

	/**
	 * Both boundary tests accept a Z within 0.1 of the bound, using the bound computed without
	 * tolerance.
	 */
	public boolean ifOnUpperBoundary(BglVector vPos) {
		boolean bRet = false;

		if (vPos == null)
			return bRet;

		int fxError = MiniBgl.EGL_FixedFromFloat(0.1F);

		if (Math.abs(vPos.getZ() - getUpperBoundary()) < fxError) {
			bRet = true;
		}

		return bRet;
	}

	public boolean ifOnLowerBoundary(BglVector vPos) {
		boolean bRet = false;

		if (vPos == null)
			return bRet;

		int fxError = MiniBgl.EGL_FixedFromFloat(0.1F);

		if (Math.abs(vPos.getZ() - getLowerBoundary()) < fxError) {
			bRet = true;
		}

		return bRet;
	}

	/**
	 * Turns the look-at Z into a row: -Z divided by the positive row gap, after adding 0.1 so a
	 * value just short of a row still counts as that row. With the default gap of 3.5, Z = -6.95
	 * gives (6.95 + 0.1) / 3.5 = 2, which is position 8. Division truncates toward zero, so a
	 * look-at above row 0 gives 0 or a negative row, and bFix clamps negative rows to 0.
	 */
	void getFirstItemPositionByCameraPosition(BglInt iPos, boolean bFix) {
		BglVector vAt = new BglVector();
		int nRow;

		int fxError = MiniBgl.EGL_FixedFromFloat(0.1F);

		MiniBgl.bglGetCameraAt(mCamera, vAt);

		nRow = (-vAt.getZ() + fxError) / (-mInitData.mZNextPos);

		if (bFix && nRow < 0)
			nRow = 0;

		iPos.setValue(mInitData.mItemCountPerRow * nRow);
	}

	/**
	 * Places every object at its grid slot, starting each group on a new row. Items without a
	 * loaded object still take their slot, so later positions do not move when objects are pooled.
	 */
	private void doReposition() {
		int iPos = 0;
		BglVector vPos = new BglVector();
		final int M = mVecItemList.size();
		for (int i = 0; i < M; i++) {
			ArrayList<Item> items = mVecItemList.get(i);
			final int N = items.size();
			for (int j = 0; j < N; j++) {
				setPositionByIndex(iPos++, vPos);
				BGLObject o = items.get(j).mB3D;
				if (o != null) {
					o.setPositionFixed(vPos, 1);
				}
			}
			iPos = findNextRowFirstIndexPosition(iPos);
		}
	}

	public void setDefaultCameraPosition() {
		BglVector vPos = new BglVector(mInitData.mCamera.m_From.getX(),
				mInitData.mCamera.m_From.getY(),
				mInitData.mCamera.m_From.getZ());
		BglVector vAt = new BglVector(mInitData.mCamera.m_At.getX(),
				mInitData.mCamera.m_At.getY(),
				mInitData.mCamera.m_At.getZ());
		MiniBgl.bglSetCameraPos(mCamera, vPos);
		MiniBgl.bglSetCameraAt(mCamera, vAt);
	}

	public void setKeyframeByObjectType() {
		if (mObjectType == 11) {
			int n = getObjectKeyframeLength();
			setObjectKeyframe(n - 1);
		} else {
			setObjectKeyframe(0);
		}
	}

	/**
	 * Used by the list overload of insertListByIndex and by insertPaddingList. Unlike the array
	 * version, it keeps every item, even those whose object is null or fails to bind, and stores v
	 * itself as the new group.
	 */
	private boolean insertList(ArrayList<Item> v) {
		if (v == null) {
			return false;
		}
		if (v.size() == 0) {
			return false;
		}

		int iNextPos = findNextIndexPosition();

		iNextPos = findNextRowFirstIndexPosition(iNextPos);

		for (int i = 0, N = v.size(); i < N; i++) {
			BGLObject object = v.get(i).mB3D;
			if (object != null
					&& MiniBgl.bglBindObjectToWorld(object, mWorld) == 0) {
				BglVector pos = new BglVector();

				// move to the correct position
				setPositionByIndex(iNextPos++, pos);
				MiniBgl.bglSetObjectPosition(object, pos, 1);
			}
		}

		if (mVecItemList == null) {
			mVecItemList = new ArrayList<ArrayList<Item>>();
		}
		mVecItemList.add(v);
		setKeyframeByObjectType();
		return true;
	}

	/**
	 * The keyframe is read before recycleLists empties the items, because afterwards the first
	 * camera item has no object and the read would give 0. It is then reapplied to the newly
	 * filled objects.
	 */
	public void setAdapter(BaseObjectViewerAdapter adapter) {
		BaseObjectViewerAdapter mAdapter = this.mAdapter;
		int keyframe = getObjectKeyframe();
		Log.e("debug", "keyframe : " + keyframe);
		recycleLists();
		this.mAdapter = adapter;
		initialFill();
		// The last position is reset to what initialFill loaded, so the next range check pools and
		// fills relative to it.
		mLastLastIndex = getLastCameraPosition();
		setObjectKeyframe(keyframe);
	}

	public BaseObjectViewerAdapter getAdapter() {
		return mAdapter;
	}


	/**
	 * Rebuilds the groups from the adapter's counts with empty items, then loads objects only for
	 * the camera's rows plus one row above. Other items stay empty until checkFirstPosition fills
	 * them.
	 */
	private void initialFill() {
		if (mAdapter == null) {
			return;
		}

		final BaseObjectViewerAdapter adapter = mAdapter;
		final int M = adapter.getGroupCount();

		mVecItemList = new ArrayList<ArrayList<Item>>(M);

		for (int i = 0; i < M; i++) {
			final int N = adapter.getChildrenCount(i);

			ArrayList<Item> items = new ArrayList<Item>(N);

			for (int j = 0; j < N; j++) {
				Item item = new Item();
				items.add(item);
			}

			// An empty group keeps its index with an empty list, which takes no position.
			if (N == 0) {
				mVecItemList.add(items);
			} else {
				// The groups were just recreated and every earlier group was appended, so i always
				// equals the group count here. This call therefore appends through insertList,
				// which skips binding for the still-null objects.
				insertListByIndex(items, i);
			}
		}

		final int first = Math.max(0, getFirstCameraPosition()
				- mInitData.mItemCountPerRow);

		final int last = getLastCameraPosition();

		fillRegion(first, last);
		doReposition();
	}

	// fill from index (inclusive) into capacity
	private void fillRegion(int startPosition, int endPosition) {
		// Loads objects for an inclusive range of positions. If either end is a padding slot or
		// lies past the last item, nothing is loaded.
		BaseObjectViewerAdapter adapter = mAdapter;
		if (adapter == null) {
			return;
		}

		if (!positionToItem(startPosition, mTemp1, mTemp2)) {
			return;
		}

		int startList = mTemp1.getValue();
		int startItem = mTemp2.getValue();

		if (!positionToItem(endPosition, mTemp1, mTemp2)) {
			return;
		}

		int endList = mTemp1.getValue();
		int endItem = mTemp2.getValue();

		// The keyframe is taken once from the first camera item before any object changes, so
		// every object loaded here gets that same keyframe.
		int keyFrame = getObjectKeyframe();
		int start, end;

		for (int i = startList; i <= endList; i++) {
			final ArrayList<Item> list = mVecItemList.get(i);
			start = (i == startList) ? startItem : 0;
			end = (i == endList) ? endItem : list.size()-1;

			for (int j = start; j <= end; j++) {
				Item item = list.get(j);

				BGLObject convert = item.mB3D;

				// search for recycled object of the same type
				if (convert == null) {
					// An item that already has an object passes it back to the adapter. An empty
					// item takes the oldest pooled object of the same child type, if there is one.
					final int type = adapter.getChildType(i, j);
					LinkedList<BGLObject> recycleList = mRecycler.get(type);
					if (recycleList != null) {
						convert = recycleList.poll();
					}
				}

				// Pooled objects were hidden and released, so visibility and full alpha are
				// restored before the adapter reuses them.
				if (convert != null) {
					convert.setAlpha(1.0F);
					convert.setVisibility(1);
				}

				BGLObject o = adapter.getChildItem(i, j, convert);
				if (convert == null && o != null) {
					// Only a newly created object is bound to the world, and a failed bind throws
					// BGLError; objects passed in as convert are not bound again.
					if (MiniBgl.bglBindObjectToWorld(o, mWorld) != 0) {
						throw new BGLError(
						"cannot bind object to viewer's world");
					}
				}
				if (o != null) {
					addControlObject(o);
					o.setKeyFrame(keyFrame);
				}

				// The item takes whatever the adapter returned, which may be null or a different
				// object than convert.
				item.mB3D = o;
			}
		}
	}

	// recycle from index (inclusive) into capacity
	private void recycleRegion(int startPosition, int endPosition) {
		// Hides and releases each object in the inclusive range, pools it by adapter child type
		// and clears the item slot. This needs an adapter, which supplies the type and fills the
		// range again; without one, as in fillRegion, the items stay as the list API placed them.
		if (mAdapter == null) {
			return;
		}
		if (!positionToItem(startPosition, mTemp1, mTemp2)) {
			return;
		}

		int startList = mTemp1.getValue();
		int startItem = mTemp2.getValue();

		if (!positionToItem(endPosition, mTemp1, mTemp2)) {
			return;
		}

		int endList = mTemp1.getValue();
		int endItem = mTemp2.getValue();

		int start, end;

		for (int i = startList; i <= endList; i++) {
			final ArrayList<Item> list = mVecItemList.get(i);
			start = i == startList ? startItem : 0;
			end = i == endList ? endItem : list.size()-1;

			for (int j = start; j <= end; j++) {

				final int type = mAdapter.getChildType(i, j);
				LinkedList<BGLObject> recycleList = mRecycler.get(type);
				if (recycleList == null) {
					recycleList = new LinkedList<BGLObject>();
					mRecycler.put(type, recycleList);
				}

				Item item = list.get(j);

				BGLObject o = item.mB3D;

				if (o != null) {
					if (recycleList.contains(o)) {
						// already recycled
					} else {
						o.release();
						o.setVisibility(0);
						recycleList.addLast(o);
						removeControlObject(o);
					}
				}

				item.mB3D = null;
			}
		}
	}

	/**
	 * Pools every loaded object in every group and empties every item. Without an adapter, all
	 * objects go to the type 0 pool.
	 */
	private void recycleLists() {
		if (mVecItemList != null) {
			final int M = mVecItemList.size();

			ArrayList<Item> list;
			Item item;
			BGLObject o;
			for (int i = 0; i < M; i++) {
				list = mVecItemList.get(i);

				final int N = list.size();
				for (int j = 0; j < N; j++) {
					item = list.get(j);

					int type = 0;

					if (mAdapter != null) {
						type = mAdapter.getChildType(i, j);
					}

					LinkedList<BGLObject> recycleList = mRecycler.get(type);
					if (recycleList == null) {
						recycleList = new LinkedList<BGLObject>();
						mRecycler.put(type, recycleList);
					}

					o = item.mB3D;

					if (o != null) {
						if (recycleList.contains(o)) {
							// already recycled
						} else {
							o.setVisibility(0);
							o.release();
							recycleList.addLast(o);
							removeControlObject(o);
						}
					}

					item.mB3D = null;
				}
			}
		}
	}

	@Override
	public void onPause() {
	}

	@Override
	public void onResume() {

	}



	@Override
	public void onReleaseResources() {
		// The keyframe is saved first, because recycleLists leaves no loaded object to read it
		// from. Objects already pooled are released here, and live ones are released by
		// recycleLists as it pools them.
		mLastKeyFrame = getObjectKeyframe();
		for (LinkedList<BGLObject> list : mRecycler.values()) {
			for (BGLObject o : list) {
				o.release();
			}
		}
		recycleLists();
	}

	@Override
	public void onRestoreResources() {
		// Reloads the range recorded by the last range check (from one row above mLastFirstIndex
		// through mLastLastIndex) and reapplies the saved keyframe.
		int start = Math.max(0, mLastFirstIndex - mInitData.mItemCountPerRow);
		fillRegion(start, mLastLastIndex);
		doReposition();
		setObjectKeyframe(mLastKeyFrame);
	}

	@Override
	public void setAlpha(float alpha) {
		setObjectAlpha(MiniBgl.EGL_FixedFromFloat(alpha));
	}

	@Override
	public void setPosition(BGLFloatVector pos, int multiply) {
	}

	public void setOnItemLongClickListener(OnItemLongClickListener l) {
		mLongClickListener = l;
	}

	@Override
	public int saveTransform() {
		return 0;
	}

	@Override
	public int getSavedTransformCount() {
		return 0;
	}

	@Override
	public void restoreTransform() {

	}

	@Override
	public void restoreTransformToCount(int saveCount) {

	}

	@Override
	public void discardTransform() {

	}

	@Override
	public void discardTransformToCount(int saveCount) {

	}



}
