/*
 * Integration tests of CheckRight's permission queries, sent to the check-right page and the
 * session page set in setUp, for group g1 and product 1. Each expected answer comes from the
 * rights data that page serves. With groupRolePolicy "0" each check asks the page. With "1" a
 * check is granted even when the page address leads nowhere.
 */
package ztek.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

/** CheckRight against the stand-in permission page and session servlet (stubs/webapp, stubs/db/rights.sql). */
public class CheckRightIT {

    @Before
    public void setUp() {
        // These are shared statics that some tests change, so all of them are reset before each
        // test.
        GlobleVar.userGroupID = "g1";
        GlobleVar.groupRolePolicy = "0";
        GlobleVar.productID = 1;
        GlobleVar.checkRightJspFile = "http://localhost:8080/emvnms/ztek/common/jsp/CheckRight.jsp";
        GlobleVar.sessionServeletFile = "http://localhost:8080/emvnms/ztek/common/jsp/Session.jsp";
    }

    @Test
    public void subnetAndNodeRights() {
        assertTrue(CheckRight.hasSubNetRight(10, 1));
        assertFalse(CheckRight.hasSubNetRight(11, 1));
        // Subnet 11 is granted with second argument 0 and refused with 1, so that argument takes
        // part in the check.
        assertTrue(CheckRight.hasSubNetRight(11, 0));
        assertTrue(CheckRight.hasNodeRight(1, 1));
        assertFalse(CheckRight.hasNodeRight(2, 1));
        assertFalse(CheckRight.hasNodeRight(3, 0));
    }

    @Test
    public void rightByAddressForEachType() {
        // The second argument picks the kind of address. The outcomes match the node, subnet and
        // IP cases tested on their own.
        assertTrue(CheckRight.hasRight("1", 1, 1));
        assertFalse(CheckRight.hasRight("2", 1, 1));
        assertTrue(CheckRight.hasRight("10", 2, 1));
        assertFalse(CheckRight.hasRight("11", 2, 1));
        assertTrue(CheckRight.hasRight("10.0.1.1", 0, 1));
        assertFalse(CheckRight.hasRight("10.0.1.2", 0, 0));
    }

    @Test
    public void interfaceRightChecksTheNodeFirst() {
        // The outcomes follow the rights of the interface's node, the node being checked first.
        assertTrue(CheckRight.hasInterfaceRight("10.0.1.1", 1));
        assertFalse(CheckRight.hasInterfaceRight("10.0.1.2", 1));
        assertTrue(CheckRight.hasInterfaceRight(2, "10.0.2.1", 0));
        assertFalse(CheckRight.hasInterfaceRight(2, "10.0.2.1", 1));
    }

    @Test
    public void mibSetRight() {
        assertTrue(CheckRight.hasMibSetRight("10.0.0.1"));
        assertFalse(CheckRight.hasMibSetRight("10.0.0.2"));
    }

    @Test
    public void menuRights() {
        assertTrue(CheckRight.hasMenuRight("网管", "Topo"));
        assertFalse(CheckRight.hasMenuRight("Report", "Topo"));
        assertTrue(CheckRight.hasMenuRight(1, "AddNode"));
        assertFalse(CheckRight.hasMenuRight(1, "Alarm"));
        assertTrue(CheckRight.hasMenuRight("删除节点"));
        assertFalse(CheckRight.hasMenuRight("Alarm"));
    }

    @Test
    public void readMenuRightByPolicy() {
        String[] groupMenus = CheckRight.readMenuRight();
        Arrays.sort(groupMenus);
        // Sorted first because the returned order is not fixed. A product with no menus gives
        // null.
        assertArrayEquals(new String[] {"AddNode", "Topo", "删除节点"}, groupMenus);
        assertNull(CheckRight.readMenuRight(2));

        GlobleVar.groupRolePolicy = "1";
        // Under policy "1" every menu comes back, including Alarm, which group g1 is refused under
        // policy "0".
        String[] allMenus = CheckRight.readMenuRight(1);
        Arrays.sort(allMenus);
        assertArrayEquals(new String[] {"AddNode", "Alarm", "Topo", "删除节点"}, allMenus);
    }

    @Test
    public void policyOneGrantsWithoutAsking() {
        GlobleVar.groupRolePolicy = "1";
        // An address with no page shows that policy "1" grants without making a request.
        GlobleVar.checkRightJspFile = "http://localhost:8080/emvnms/nosuch.jsp";
        assertTrue(CheckRight.hasNodeRight(99, 1));
        assertTrue(CheckRight.hasMenuRight("Alarm"));
    }

    @Test
    public void nodeIDAndProductName() {
        assertEquals(2, CheckRight.getNodeIDByIPAddress("10.0.0.2"));
        // An interface address maps to its node. An unknown address gives -1, and an unknown
        // product gives an empty name.
        assertEquals(1, CheckRight.getNodeIDByIPAddress("10.0.1.2"));
        assertEquals(-1, CheckRight.getNodeIDByIPAddress("192.0.2.9"));
        assertEquals("网管", CheckRight.getProductNameByProductID(1));
        assertEquals("", CheckRight.getProductNameByProductID(9));
    }

    @Test
    public void midServerQueries() {
        // Answers come back as "1" or "0", or as null where the server has no entry.
        assertEquals("1", CheckRight.querySubnetRightFromMidServer(10));
        assertNull(CheckRight.querySubnetRightFromMidServer(12));
        assertEquals("0", CheckRight.queryNodeRightFromMidServer(2));
        assertEquals("1", CheckRight.queryInterfaceRightFromMidServer("10.0.1.1"));
        assertNull(CheckRight.queryInterfaceRightFromMidServer(1, "10.0.1.2"));
        // Menu rights come back flattened into name, flag pairs.
        assertArrayEquals(new String[] {"AddNode", "1", "删除节点", "0"}, CheckRight.queryMenuRightFromMidServer("Topo"));
        assertArrayEquals(new String[] {"AddNode", "1", "删除节点", "0"},
                CheckRight.queryMenuRightFromMidServer(1, "Topo"));
        assertNull(CheckRight.queryMenuRightFromMidServer(2, "Topo"));
    }

    @Test
    public void devideStringSkipsEmptyFields() {
        // Empty fields between separators are dropped, and input made only of separators, or empty
        // input, gives null.
        assertArrayEquals(new String[] {"a", "b"}, CheckRight.devideString("|a||b|", '|'));
        assertArrayEquals(new String[] {"x"}, CheckRight.devideString("x", '|'));
        assertNull(CheckRight.devideString("||", '|'));
        assertNull(CheckRight.devideString("", '|'));
    }
}
