// Stand-in for the outside UI kit com.zomato.ui.atomiclib (not served by any registry): written from this project's callers.

package com.zomato.ui.atomiclib.utils.rv.viewrenderer.base

/** Settings a host may hand over for timing how long renderers take to create and bind views. */
interface PerformanceAnalysisTrackerConfig
