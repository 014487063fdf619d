// Stand-in of the RSDK host framework: the user plug-in contract (the plug-ins only test for it).
package com.peltetra.framework;

public interface InterfaceUser {
}
