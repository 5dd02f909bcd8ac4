/*
 * Tests for Main, written as JUnit tests. The two cloud-drawing methods and getWordFreq are called
 * directly. The other tests use runMain, which writes setting files into a temporary folder,
 * launches Main in a child JVM there, and leaves the child's merged output in log for the test to
 * inspect. JUnit builds a fresh instance for each test, so a change to dimensions only lasts for
 * that test.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.kennycason.kumo.palette.ColorPalette;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MainTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Set by each runMain call to everything the child printed, including stderr.
     */
    private String log;

    /**
     * The width line comes first and the height line second, as the 320 by 240 check in
     * mainDrawsNamedPictureWithSizeAndColorsFromSettings shows; a null value makes runMain leave
     * the file out.
     */
    private String dimensions = "320\n240\n";

    private File write(String name, String content) throws Exception {
        File file = new File(tmp.getRoot(), name);
        // Creates the parent folders, so nested names such as data/wordClouds/text.txt can be
        // written.
        file.getParentFile().mkdirs();
        Files.writeString(file.toPath(), content);
        return file;
    }

    private BufferedImage readPng(File file, int width, int height) throws Exception {
        BufferedImage image = ImageIO.read(file);
        assertEquals(width, image.getWidth());
        assertEquals(height, image.getHeight());
        return image;
    }

    private void setting(String name, String value) throws Exception {
        // Deleting on null removes a file that an earlier runMain in the same test wrote, so
        // mainExits can try several settings one after another.
        if (value == null)
            new File(tmp.getRoot(), name).delete();
        else
            write(name, value);
    }

    /** Runs main as users do, in a child java whose working folder holds the settings; null leaves a file out. */
    private int runMain(String type, String outputName, String text) throws Exception {
        String dir = "data/wordClouds/";
        setting(dir + "dimensions.txt", dimensions);
        write(dir + "colors.txt", "10, 200, 30\n");
        write(dir + "text.txt", text);
        setting(dir + "type.txt", type);
        setting(dir + "output_name.txt", outputName);
        new File(tmp.getRoot(), "data/output").mkdirs();
        // The child uses the same java binary and classpath. Running it from the temporary root
        // makes Main's relative data/ paths point at the files written above.
        Process process = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-cp", System.getProperty("java.class.path"), "Main")
                .directory(tmp.getRoot()).redirectErrorStream(true).start();
        // Reads all output before waitFor, so the child cannot block on a full pipe.
        log = new String(process.getInputStream().readAllBytes());
        return process.waitFor();
    }

    @Test
    public void circularWordCloudWritesPngOfGivenSize() throws Exception {
        File out = new File(tmp.getRoot(), "circular.png");
        Main.circularWordCloud(new Dimension(300, 200), write("text.txt", "clouds of words").getPath(),
                new ColorPalette(Color.RED), out.getPath(), 100);
        readPng(out, 300, 200);
    }

    @Test
    public void rectangularWordcloudWritesPngOfGivenSize() throws Exception {
        File out = new File(tmp.getRoot(), "rectangular.png");
        Main.rectangularWordcloud(new Dimension(250, 150), write("text.txt", "clouds of words").getPath(),
                new ColorPalette(Color.RED), out.getPath(), 100);
        readPng(out, 250, 150);
    }

    @Test
    public void mainDrawsNamedPictureWithSizeAndColorsFromSettings() throws Exception {
        assertEquals(0, runMain("rectangular", "cloud.png", "the word cloud word the"));
        // The stop word "the" must not show up as a logged word entry.
        assertFalse(log.contains(": the ("));
        BufferedImage image = readPng(new File(tmp.getRoot(), "data/output/cloud.png"), 320, 240);
        boolean colored = false;
        for (int x = 0; x < image.getWidth(); x++)
            for (int y = 0; y < image.getHeight(); y++)
                colored |= (image.getRGB(x, y) & 0xFFFFFF) == 0x0AC81E;
        assertTrue(colored);
    }

    @Test
    public void mainLeavesStopWordsOut() throws Exception {
        assertEquals(0, runMain("circular", "cloud.png", "the cloud and the words of the text"));
        assertFalse(log.contains(": the ("));
        assertTrue(log.contains("placed: cloud"));
    }

    @Test
    public void mainExits() throws Exception {
        // A missing type file exits with 1, and a missing or empty output name exits with 2. An
        // unknown type, or missing dimensions, still exits with 0, with no exception in the log
        // and no picture written.
        assertEquals(1, runMain(null, "cloud.png", "word"));
        assertEquals(2, runMain("circular", null, "word"));
        assertEquals(2, runMain("circular", "", "word"));
        assertEquals(0, runMain("triangular", "cloud.png", "word"));
        dimensions = null;
        assertEquals(0, runMain("circular", "cloud.png", "word"));
        assertFalse(log.contains("Exception"));
        assertFalse(new File(tmp.getRoot(), "data/output/cloud.png").exists());
    }

    @Test
    public void getWordFreqReadsNumberOrFallsBackTo1000() throws Exception {
        // The number is read from the file. A missing or empty file falls back to 1000.
        assertEquals(Integer.valueOf(25), Main.getWordFreq(write("freq.txt", "25\n").getPath()));
        assertEquals(Integer.valueOf(1000), Main.getWordFreq(tmp.getRoot() + "/missing.txt"));
        assertEquals(Integer.valueOf(1000), Main.getWordFreq(write("empty.txt", "").getPath()));
    }
}
