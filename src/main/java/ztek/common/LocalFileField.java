/*
 * A panel pairs a path text field with a browse button under a null layout, so setSize places the
 * two children itself. The button opens a file dialog on the nearest enclosing Frame and writes
 * the chosen directory plus file name into the field. A resize listener passes size changes back
 * through setSize so the children follow the panel.
 */
package ztek.common;

import java.awt.Component;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * <p>Description: 本地文件编辑框，可输入文件路径或选择文件
 * </p>
 *
 */
public class LocalFileField extends JPanel
{
    JTextField fileName = new JTextField();
    JButton browser = new JButton();

    public LocalFileField()
    {
        try
        {
            jbInit();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void jbInit() throws Exception
    {
        this.setLayout(null);
        browser.setText("...");
        browser.addActionListener(new ActionListener()
                                  {
            public void actionPerformed(ActionEvent e)
            {
                browser_actionPerformed(e);
            }
        });
        // Goes through the overridden setSize, which gives the 150-wide layout.
        this.setSize(150, 25);
        browser.setBounds(new Rectangle(114, 1, 35, 23));
        fileName.setBounds(new Rectangle(1, 1, 112, 23));
        this.add(fileName, null);
        this.add(browser, null);
        // Parent layouts resize the panel through setBounds, which skips the setSize override, so
        // the listener reapplies the current size to lay the children out again.
        this.addComponentListener(new ComponentAdapter()
            {
                public void componentResized(ComponentEvent e)
                {
                    this_componentResized(e);
                }
            });
    }

    void this_componentResized(ComponentEvent e)
    {
        int theWidth = this.getWidth();
        int theHeight = this.getHeight();
        this.setSize(theWidth, theHeight);
    }

    /**
     * Lays out the children: the button is 35 px wide at the right edge, and the text field
     * takes the rest, with 1-px margins. Width 150 gives button x = 114 and field width 112. The
     * panel itself takes the new size too.
     */
    public void setSize(int theWidth, int theHeight)
    {
        super.setSize(theWidth, theHeight);
        this.remove(fileName);
        this.remove(browser);
        browser.setBounds(new Rectangle(theWidth - 36, 1, 35, theHeight - 2));
        fileName.setBounds(new Rectangle(1, 1, theWidth - 38, theHeight - 2));
        this.add(fileName, null);
        this.add(browser, null);
    }

    /**
     * 设置文本字符串
     * @param theString 文本字符串
     */
    public void setText(String theString)
    {
        fileName.setText(theString);
    }

    /**
     * 获取文本字符串
     * @return 文本字符串
     */
    public String getText()
    {
        // Surrounding whitespace is removed from the typed or chosen path.
        return fileName.getText().trim();
    }

    void browser_actionPerformed(ActionEvent e)
    {
        Frame frame = getFrame(this);
        FileDialog fileDialog = new FileDialog(frame);

        // The file dialog is modal, so show returns only after the user picks a file or cancels.
        fileDialog.show();
        String name = fileDialog.getFile();
        String dir = fileDialog.getDirectory();
        // On cancel the names are null, and the field keeps its previous text.
        if ( (name == null) || (dir == null))
        {
            return;
        }
        else
        {
            fileName.setText(dir.trim() + name.trim());
        }
    }

    // 获取Frame对象
    private Frame getFrame(Component c)
    {
        // Walks up the parents, returning null when the panel sits in no Frame.
        while (true)
        {
            c = c.getParent();
            if (c == null)
                return null;
            if (c instanceof Frame)
                return (Frame) c;
        }
    }
}
