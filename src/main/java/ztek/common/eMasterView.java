package ztek.common;

import javax.swing.JApplet;
import javax.swing.JMenuBar;

/**
 * eMasterView
 *  Applet基类，包含登录标志和菜单条
 */

public class eMasterView extends JApplet {
    //登录标志
    public boolean logon=false;
    //菜单条
    public JMenuBar jMenuBar1 = new JMenuBar();
}
