/*
 * Builds one word cloud image from settings kept in plain text files under a fixed data directory.
 * main reads the cloud type, the output file name and a word limit, then, for the types "circular"
 * or "rectangular", reads pixel dimensions and an RGB palette. It passes these and the path of the
 * text file to one of two builder methods. Each builder counts the words with stop words removed,
 * lays them out with Kumo and writes the image under the output directory.
 */
import com.kennycason.kumo.CollisionMode;
import com.kennycason.kumo.WordCloud;
import com.kennycason.kumo.WordFrequency;
import com.kennycason.kumo.bg.CircleBackground;
import com.kennycason.kumo.bg.RectangleBackground;
import com.kennycason.kumo.font.FontWeight;
import com.kennycason.kumo.font.KumoFont;
import com.kennycason.kumo.font.scale.SqrtFontScalar;
import com.kennycason.kumo.nlp.FrequencyAnalyzer;
import com.kennycason.kumo.palette.ColorPalette;

import java.awt.Color;
import java.awt.Dimension;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Scanner;
import java.util.Set;

import org.apache.commons.io.IOUtils;
import org.apache.log4j.BasicConfigurator;

public class Main {

    /**
     * Relative path, so readFile resolves it against the process working directory, while stop
     * words come from the classpath instead.
     */
    static String PATH = "data/wordClouds/";
    static String OUTPUT_PATH = "data/output/";

    /**
     * Returns an input stream for a resource on the classpath
     */
    private static InputStream getInputStream(String path) {
        // getResourceAsStream yields null rather than throwing when the resource is absent.
        return Thread.currentThread().getContextClassLoader().getResourceAsStream(path);
    }

    /**
     * Load stop words
     *
     * @return the set of stop words
     */
    private static Set<String> loadStopWords() {
        try {
            final List<String> lines = IOUtils.readLines(getInputStream("text/stop_words.txt"));
            return new HashSet<>(lines);
        } catch (IOException e) {
            System.out.println(e.getMessage());
            // With an empty set the analyzer removes no stop words, so the cloud is still built.
            return Collections.emptySet();
        }
    }

    private static ArrayList<String> readFile(String fileLocation) {
        // Stays null only when the file cannot be opened, which callers use to tell a missing file
        // from an empty one.
        ArrayList<String> result = null;
        try (Scanner scanner = new Scanner(new File(fileLocation))) {
            result = new ArrayList<>();
            // hasNext looks for a further token, so trailing lines holding only whitespace are
            // dropped. Blank lines in the middle are kept, so "10\n\n" gives ["10"].
            while (scanner.hasNext()) {
                result.add(scanner.nextLine());
            }

        } catch (FileNotFoundException e) {
            System.out.println(e.getMessage());
        }
        return result;
    }

    /**
     * Returns null when the file does not exist or is empty, because readFile then returns null or
     * an empty list and get(0) throws the caught NullPointerException or IndexOutOfBoundsException.
     */
    private static String readOneLine(String fileLocation) {
        try {
            return readFile(fileLocation).get(0);
        } catch (NullPointerException | IndexOutOfBoundsException e) {
            return null;
        }
    }

    private static Dimension readDimensions(String fileLocation) throws FileNotFoundException {
        ArrayList<String> stringDimensions = readFile(fileLocation);
        if (stringDimensions == null)
            throw new FileNotFoundException(fileLocation);
        // The first line is the width and the second the height, so lines "800" and "600" give
        // 800x600. Each line must hold only a decimal integer.
        return new Dimension(Integer.parseInt(stringDimensions.get(0)), Integer.parseInt(stringDimensions.get(1)));
    }

    private static ColorPalette getColors(String fileLocation) throws FileNotFoundException {
        ArrayList<String> stringColors = readFile(fileLocation);
        if (stringColors == null)
            throw new FileNotFoundException(fileLocation);
        ArrayList<Color> colors = new ArrayList<>();
        for (String line : stringColors) {
            // Fields must be separated by a comma and one space. "255, 128, 0" gives Color(255,
            // 128, 0), extra fields are ignored, and java.awt.Color rejects components outside 0
            // to 255.
            String[] rgb = line.split(", ");
            colors.add(new Color(Integer.parseInt(rgb[0]), Integer.parseInt(rgb[1]), Integer.parseInt(rgb[2])));
        }
        return new ColorPalette(colors);
    }

    public static Integer getWordFreq(String fileLocation) {
        String freq = readOneLine(fileLocation);
        if (freq == null)
            return 1000;

        return Integer.parseInt(freq);
    }

    public static void circularWordCloud(Dimension wordCloudDimension, String input,
                                         ColorPalette colors, String outputName,
                                         Integer wordFreqs) throws IOException {

        final FrequencyAnalyzer frequencyAnalyzer = new FrequencyAnalyzer();
        // Caps the result at the wordFreqs most frequent words.
        frequencyAnalyzer.setWordFrequenciesToReturn(wordFreqs);
        frequencyAnalyzer.setStopWords(loadStopWords());
        List<WordFrequency> wordFrequencies = frequencyAnalyzer.load(input);
        // Pixel-perfect collision lets words nest into each other's gaps, unlike the rectangular
        // variant's bounding boxes.
        final WordCloud wordCloud = new WordCloud(wordCloudDimension, CollisionMode.PIXEL_PERFECT);
        wordCloud.setPadding(2);
        // The radius is half the width, so a 600-wide image gets a circle of radius 300. The
        // height does not affect it.
        wordCloud.setBackground(new CircleBackground(wordCloudDimension.width / 2));
        wordCloud.setColorPalette(colors);
        // Font size grows with the square root of a word's frequency, between 10 and 40 points.
        wordCloud.setFontScalar(new SqrtFontScalar(10, 40));
        wordCloud.setKumoFont(new KumoFont("Calibre", FontWeight.BOLD));
        wordCloud.build(wordFrequencies);
        wordCloud.writeToFile(outputName);
    }

    public static void rectangularWordcloud(Dimension wordCloudDimension, String input, ColorPalette colors,
                                            String outputName, Integer wordFreqs) throws IOException {
        final FrequencyAnalyzer frequencyAnalyzer = new FrequencyAnalyzer();
        frequencyAnalyzer.setWordFrequenciesToReturn(wordFreqs);
        frequencyAnalyzer.setStopWords(loadStopWords());
        List<WordFrequency> wordFrequencies = frequencyAnalyzer.load(input);
        final WordCloud wordCloud = new WordCloud(wordCloudDimension, CollisionMode.RECTANGLE);
        wordCloud.setPadding(0);
        wordCloud.setBackground(new RectangleBackground(wordCloudDimension));
        wordCloud.setColorPalette(colors);
        wordCloud.setFontScalar(new SqrtFontScalar(10, 40));
        wordCloud.setKumoFont(new KumoFont("Calibre", FontWeight.BOLD));
        wordCloud.build(wordFrequencies);
        wordCloud.writeToFile(outputName);
    }

    public static void main(String[] args) {
        // Sets up log4j with console output so the library's logging is shown.
        BasicConfigurator.configure();
        try {
            String type = readOneLine(PATH + "type.txt");
            String outputName = readOneLine(PATH + "output_name.txt");
            Integer wordFreqs = getWordFreq(PATH + "word_frequency.txt");

            // Exiting here keeps a null type or name from reaching the concatenation and the
            // equals calls below.
            if (type == null)
                System.exit(1);
            else if (outputName == null)
                System.exit(2);
            
            // A name "cloud.png" becomes "data/output/cloud.png".
            outputName = OUTPUT_PATH + outputName;

            // Matching is exact and case-sensitive. Any other type value writes no image and still
            // ends normally.
            if (type.equals("circular")) {
                Dimension dimensions = readDimensions(PATH + "dimensions.txt");
                ColorPalette colors = getColors(PATH + "colors.txt");
                String input = PATH + "text.txt";
                circularWordCloud(dimensions, input, colors, outputName, wordFreqs);
            }
            else if (type.equals("rectangular")) {
                Dimension dimensions = readDimensions(PATH + "dimensions.txt");
                ColorPalette colors = getColors(PATH + "colors.txt");
                String input = PATH + "text.txt";
                rectangularWordcloud(dimensions, input, colors, outputName, wordFreqs);
            }

        } catch (IOException e) {
            // Missing dimension or colour files arrive here as FileNotFoundException and only
            // print their path.
            System.out.println(e.getMessage());
        }
    }
}
