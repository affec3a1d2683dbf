/*
 * JUnit tests drive Chat members over a JGroups cluster named "chat", checking what appears in the
 * text area ta and the field f after views change, a line is sent, a message is received directly,
 * or sending fails. Each test builds members through chat(), which records them so close() shuts
 * every channel afterwards; await polls because delivery and view updates arrive asynchronously.
 */
package test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.swing.SwingUtilities;

import org.jgroups.Address;
import org.jgroups.Message;
import org.junit.After;
import org.junit.Test;

public class ChatTest {
	List<Chat> chats = new ArrayList<>();

	Chat chat() throws Exception {
		Chat c = new Chat();
		chats.add(c);
		return c;
	}

	@After
	public void close() {
		for (Chat c : chats)
			c.channel.close();
	}

	/**
	 * Polls every 50 ms and fails with "timed out" once 20 seconds pass without the condition
	 * holding.
	 */
	static void await(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(50);
		}
	}

	@Test
	public void joinsClusterAndShowsOwnView() throws Exception {
		Chat a = chat();
		assertEquals("chat", a.channel.getClusterName());
		await(() -> a.ta.getText().startsWith("**** View is now : "));
		assertTrue(a.ta.getText().contains(a.channel.getAddress().toString()));
	}

	@Test
	public void sentLineReachesEveryMember() throws Exception {
		Chat a = chat(), b = chat();
		// Waiting for a two-member view first keeps b from missing the line.
		await(() -> a.channel.getView().size() >= 2);
		a.f.setText("héllo ☃");
		a.f.postActionEvent();
		assertEquals("", a.f.getText());
		String line = "[ " + a.channel.getAddress() + " ] : héllo ☃\n";
		await(() -> a.ta.getText().contains(line) && b.ta.getText().contains(line));
	}

	@Test
	public void joinAndLeaveShowNewViews() throws Exception {
		Chat a = chat(), b = chat();
		// Each view is written ending in "*****\n", so endsWith matches only the latest view.
		await(() -> a.ta.getText().endsWith(b.channel.getView() + "*****\n"));
		Address gone = b.channel.getAddress();
		b.channel.close();
		await(() -> !a.channel.getView().containsMember(gone) && a.ta.getText().endsWith(a.channel.getView() + "*****\n"));
	}

	@Test
	public void receiveShowsOnlyThePayloadOrEmptyText() throws Exception {
		Chat a = chat();
		await(() -> a.ta.getText().endsWith("*****\n"));
		a.ta.setText("");
		// Offset 2 and length 2 of "xxhixx" select "hi"; the null payload must show as empty text.
		a.receive(new Message(null, null, "xxhixx".getBytes(StandardCharsets.UTF_8), 2, 2));
		a.receive(new Message(null, null, (byte[]) null));
		// An empty invokeAndWait returns only after Swing tasks queued before it have run.
		SwingUtilities.invokeAndWait(() -> {
		});
		assertEquals("[ null ] : hi\n[ null ] : \n", a.ta.getText());
	}

	@Test
	public void failedSendShowsSelectedError() throws Exception {
		Chat a = chat();
		// Closing the channel first makes the send fail.
		a.channel.close();
		a.f.setText("lost");
		a.f.postActionEvent();
		assertEquals("Unable to send message!", a.f.getSelectedText());
		assertEquals("Unable to send message!", a.f.getText());
	}
}
