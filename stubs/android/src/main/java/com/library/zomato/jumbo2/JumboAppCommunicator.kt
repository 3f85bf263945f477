// Stand-in for the outside analytics library com.library.zomato.jumbo2 (not served by any registry): written from this project's callers.
package com.library.zomato.jumbo2

/**
 * The host's side of the analytics library. The in-memory recorder needs nothing from the host,
 * so it declares no members.
 */
interface JumboAppCommunicator
