/*
 * A Swing panel that joins a JGroups cluster. Each line typed in the field is sent to the group as
 * UTF-8 bytes. Each message and membership view the channel delivers is appended to the read-only
 * text area on the event thread. The constructor builds the layout before it connects the channel,
 * and an exception from connect propagates out of the constructor.
 */
package test;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.jgroups.Address;
import org.jgroups.JChannel;
import org.jgroups.Message;
import org.jgroups.Receiver;
import org.jgroups.View;

public class Chat extends JPanel implements Receiver,ActionListener 
{
	JTextArea ta = new JTextArea();
	JTextField f = new JTextField();
	JChannel channel;
	public Chat() throws Exception
	{
		super(new BorderLayout());
		ta.setEditable(false);
		add(new JScrollPane(ta),BorderLayout.CENTER);
		f.addActionListener(this);
		add(f,BorderLayout.PAGE_END);
		f.requestFocusInWindow();
		// Connecting comes last, so the panel is already set up as the receiver's display when
		// callbacks start.
		setupChannel("chat");
	}
	
	public void setupChannel(String cluster) throws Exception {
        channel = new JChannel();
		channel.setReceiver(this);
        // Every instance that connects to the same cluster name, here "chat", exchanges messages
        // with the others.
        channel.connect(cluster);
    }
	public static void main(String[] args) throws Exception
	{
		JFrame f = new JFrame("JGroups Chat");
		f.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		f.setPreferredSize(new Dimension(600,300));
		f.setContentPane(new Chat());
		// The window is laid out and shown on the event thread, where the text area is changed.
		SwingUtilities.invokeLater(() -> {
			f.pack();
			f.setVisible(true);
		});
	}
	@Override
	public void receive(Message msg) {
		byte[] buf = msg.getRawBuffer();
		// Only the message's own slice of the raw buffer, from offset for length bytes, is
		// decoded; a null buffer shows as an empty line.
		String text = buf == null ? "" : new String(buf, msg.getOffset(), msg.getLength(), StandardCharsets.UTF_8);
		// Messages and views arrive on the channel's threads; the text area is changed on the event thread.
		SwingUtilities.invokeLater(() -> ta.append("[ "+msg.getSrc()+" ] : "+text+"\n"));
		
	}
	/**
	 * These state-transfer callbacks are empty, so any state requested carries no chat history.
	 */
	@Override
	public void getState(OutputStream output) throws Exception {
	}
	@Override
	public void setState(InputStream input) throws Exception {
	}
	@Override
	public void viewAccepted(View new_view) {
		SwingUtilities.invokeLater(() -> ta.append("**** View is now : "+new_view+"*****\n"));
		
	}
	@Override
	public void suspect(Address suspected_mbr) {		
	}
	@Override
	public void block() {		
	}
	@Override
	public void unblock() {		
	}
	@Override
	public void actionPerformed(ActionEvent event) {
		try
		{
			// A null destination sends the message to every member of the cluster.
			Message msg = new Message(null,null,f.getText().getBytes(StandardCharsets.UTF_8));
			channel.send(msg);
			f.setText("");
		}catch(Exception e){
			// The error text is selected so that typing replaces it.
			f.setText("Unable to send message!");
			f.selectAll();
		}
		
	}
	
	}
