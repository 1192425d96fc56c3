/*
 * Holds the package's C2D_MESSAGE permission name as a string constant.
 */
package app.telmemex.the1086united;

public final class Manifest 
{ 
    public static final class permission 
    { 
        public static final String C2D_MESSAGE="app.telmemex.the1086united.permission.C2D_MESSAGE"; 
    } 
}
