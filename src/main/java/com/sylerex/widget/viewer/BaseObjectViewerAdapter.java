package com.sylerex.widget.viewer;

import com.sylerex.minibgl.util.BGLObject;

/**
 * Base Adapter class for creating a Viewer.<br>
 * The creator has to extend this abstract class and makes the related implementations.
 */
public abstract class BaseObjectViewerAdapter implements ViewerAdapter<BGLObject>
{
}
