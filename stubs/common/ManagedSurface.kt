// Stand-in for the camera library's managed surface, a deferrable surface.
package common

import androidx.camera.core.impl.DeferrableSurface

class ManagedSurface : DeferrableSurface()
