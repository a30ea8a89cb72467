/*
 * Tests the IBM i install registry programs in this JVM by writing fixture files at the absolute
 * /QIBM and /QSYS.LIB paths that the code reads. Each test is skipped when either root already
 * exists, so no real installation is read or changed. Otherwise System.out is sent to a buffer for
 * the tests to compare. Every fixture path goes through track, so cleanUp can delete exactly what
 * the test added, deepest entries first. The @TempDir home serves as the root of an embeddable
 * install.
 */
package com.ibm.wsspi.os400.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The programs read fixed paths under /QIBM and /QSYS.LIB. Each test lays out its input there and
 * removes exactly the files and directories it created.
 */
class WASInstallRegistryTest
{
    /**
     * NIF holds the pre-8.5 products (6.1 and 7.0 here); IM holds the 8.x locations.
     */
    static final String NIF = "/QIBM/WAS/.ibm/.nif/.nifregistry";
    static final String IM = "/QIBM/UserData/InstallationManager/installed.xml";
    static final String V61 = "/QIBM/ProdData/WebSphere/AppServer/V61/Base";
    static final String V85 = "/QIBM/ProdData/WebSphere/AppServer/V85/ND";
    static final String LIB85 = "/QIBM/ProdData/WebSphere/AppServer/V85/Liberty";

    /**
     * Filled outer-first by track; cleanUp walks it backwards.
     */
    private final List<File> created = new ArrayList<File>();
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    /**
     * Stays null when the assumption aborts a test before redirection, so cleanUp then leaves
     * System.out alone.
     */
    private PrintStream savedOut;

    @TempDir
    Path home;

    @BeforeEach
    void captureOut()
    {
        // A failed assumption aborts the test before anything is written; cleanUp still runs, with
        // nothing to undo.
        assumeFalse(new File("/QIBM").exists() || new File("/QSYS.LIB").exists(), "a real /QIBM or /QSYS.LIB is present");
        savedOut = System.out;
        System.setOut(new PrintStream(out, true));
    }

    @AfterEach
    void cleanUp()
    {
        if (savedOut != null)
            System.setOut(savedOut);
        // Reverse order removes files and inner directories before their parents, because
        // File.delete only removes a directory once it is empty.
        for (int i = created.size() - 1; i >= 0; i--)
            created.get(i).delete();
    }

    /** Records the path and every missing parent, so that they are removed afterwards. */
    private File track(String path)
    {
        File f = new File(path);
        List<File> missing = new ArrayList<File>();
        // Walks up to the first ancestor that exists. For example, with no /QIBM, tracking NIF
        // records /QIBM, then /QIBM/WAS and so on down to .nifregistry. Paths that already exist
        // are not recorded, so writing the same file twice adds nothing.
        for (File p = f; p != null && !p.exists(); p = p.getParentFile())
            missing.add(0, p);
        created.addAll(missing);
        return f;
    }

    private void write(String path, String text) throws IOException
    {
        File f = track(path);
        // Creates the directories that track just recorded.
        f.getParentFile().mkdirs();
        Files.writeString(f.toPath(), text);
    }

    private void nifRegistry(String... products) throws IOException
    {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><nifregistry>\n");
        for (int i = 0; i < products.length; i += 3)
            sb.append("    <product installrooturi=\"file://" + products[i] + "/\" lastvisited=\"2008-01-01 10:00:00-0600\" productid=\""
                    + products[i + 1] + "\" version=\"" + products[i + 2] + "\"/>\n");
        write(NIF, sb.append("</nifregistry>\n").toString());
    }

    private static String location(String path, String productId)
    {
        return "  <location id=\"" + productId + "\" path=\"" + path + "\">\n"
                + "    <property name=\"cic.info.provider\" value=\"IBM WebSphere\"/>\n"
                + "    <property name=\"cic.info.version\" value=\"8.5.5.0\"/>\n"
                + "    <property name=\"was.install.productid\" value=\"" + productId + "\"/>\n  </location>\n";
    }

    @Test
    void versionPrintsOne()
    {
        Version.main(new String[0]);
        assertEquals("Version: 1", out.toString().trim());
    }

    @Test
    void noProductsInstalled()
    {
        WASInstalls.main(new String[0]);
        assertEquals("No WebSphere Application Server products installed.", out.toString().trim());
    }

    @Test
    void onlyV51Installed() throws IOException
    {
        // Only the 5.1 product file exists, with no registry at all, and that still counts as
        // installed.
        write("/QIBM/ProdData/WebAS51/Base/properties/version/BASE.product", "<product/>\n");
        assertTrue(WASInstallRegistry.isWASInstalled());
    }

    /** 6.1 from the .nifregistry, 8.5 from installed.xml, each with its library and root file. */
    @Test
    void listsRegisteredProducts() throws IOException
    {
        // The registry id BASE_NON is listed as edition BASE.
        nifRegistry(V61, "BASE_NON", "6.1.0.0");
        // 6.1 takes its library and profile path from product.properties.
        write(V61 + "/properties/product.properties", "was.install.library=QWAS61\nwas.userdata.path=/QIBM/UserData/V61\n");
        // The third location has another provider and no product id; the total of 3 shows that it
        // is not listed.
        write(IM, "<installInfo>\n" + location(V85, "ND") + location(LIB85, "LIBERTY_BASE")
                + "  <location id=\"other\" path=\"/QIBM/ProdData/Other\">\n"
                + "    <property name=\"cic.info.provider\" value=\"Another\"/>\n"
                + "    <property name=\"cic.info.version\" value=\"8.5.0\"/>\n  </location>\n</installInfo>\n");
        // 8.5 reads os400.properties, which uses other keys than 6.1.
        write(V85 + "/properties/os400.properties", "WAS_PRODUCT_LIB=QWAS85\nWAS_USERDATA=/QIBM/UserData/V85\n");
        // Liberty reads etc/default.env, and the printed usr root is WLP_DEFAULT_USER_DIR without
        // its "/wlp/usr" ending.
        write(LIB85 + "/etc/default.env", "WAS_PRODUCT_LIB=QWLP85\nWLP_DEFAULT_USER_DIR=/QIBM/UserData/Liberty/wlp/usr\n");

        WASInstalls.main(new String[0]);

        String s = out.toString();
        assertTrue(s.contains("Websphere Edition:\tBASE\nVersion:\t\t6.1.0.0\nInstallation Location:\t" + V61
                + "\nInstallation Library:\tQWAS61\nDefault Profile Location: /QIBM/UserData/V61\n"), s);
        assertTrue(s.contains("Websphere Edition:\tND\nVersion:\t\t8.5.5.0\nInstallation Location:\t" + V85
                + "\nInstallation Library:\tQWAS85\nDefault Profile Location: /QIBM/UserData/V85\n"), s);
        assertTrue(s.contains("Websphere Edition:\tLIBERTY_BASE\nVersion:\t\t8.5.5.0\nInstallation Location:\t" + LIB85
                + "\nInstallation Library:\tQWLP85\nLiberty Usr Root:\t/QIBM/UserData/Liberty\n"), s);
        assertTrue(s.endsWith("Total: 3 products installed.\n"), s);
    }

    /** Editions match by prefix before 8.0, by the whole id from 8.0 on. */
    @Test
    void editionMatching() throws IOException
    {
        // One NDDMZ 7.0 entry and two ND 6.1 entries, plus an 8.5 ND location.
        nifRegistry("/QIBM/ProdData/A", "NDDMZ", "7.0.0.1", "/QIBM/ProdData/B", "ND", "6.1.0.0", "/QIBM/ProdData/C", "ND", "6.1.0.3");
        write(IM, "<installInfo>\n" + location(V85, "ND") + "</installInfo>\n");

        // NDDMZ starts with ND, so before 8.0 it counts as an ND install as well.
        assertTrue(WASInstallRegistry.isWASV7NDInstalled());
        assertTrue(WASInstallRegistry.isWASV7NDDMZInstalled());
        assertFalse(WASInstallRegistry.isWASV7BaseInstalled());
        assertEquals(WASInstallRegistry.WASNDDMZ7, WASInstallRegistry.getV7InstalledProducts()[0].getProduct());
        // "nd" matches ND regardless of case, while "N" is only a prefix and fails from 8.0 on.
        assertTrue(WASInstallRegistry.is85EditionInstalled("nd", "8.5"));
        assertFalse(WASInstallRegistry.is85EditionInstalled("N", "8.5"));
        assertFalse(WASInstallRegistry.isWASV8Installed());

        // Entries B and C are both 6.1 ND, so ND61 is not the last install; NDDMZ7 has one entry
        // and BASE61 has none.
        assertEquals(2, WASInstallRegistry.getNumberOfInstalls(WASInstallRegistry.getV61InstalledProducts(), "nd"));
        assertFalse(WASInstallRegistry.isLastInstall(WASInstallRegistry.WASND61));
        assertTrue(WASInstallRegistry.isLastInstall(WASInstallRegistry.WASNDDMZ7));
        assertFalse(WASInstallRegistry.isLastInstall(WASInstallRegistry.WASBASE61));
    }

    /**
     * 8.x locations of an embeddable install, or with no product id, map to no constant and are not
     * listed; the embeddable one is listed among the embeddable installs.
     */
    @Test
    void unmappedLocationsAreLeftOut() throws IOException
    {
        // The second location has its product id property renamed, so it has no product id.
        write(IM, "<installInfo>\n" + location(V85, "ND") + location("/QIBM/ProdData/NoId", "ND").replace("was.install.productid", "other")
                + location(LIB85, "EMBEDDEDEXPRESS") + "</installInfo>\n");
        // Only the ND location maps to a constant.
        assertEquals(1, WASInstallRegistry.getV85InstalledProducts().length);
        assertFalse(WASInstallRegistry.isLastInstall(WASInstallRegistry.WASBASE85));
        assertEquals(1, WASInstallRegistry.getV85InstalledEWASProducts().length);
    }

    @Test
    void embeddableLibraryName() throws IOException
    {
        String eHome = home.toString();
        // A QWAS7A library already exists, and eHome has no product.properties yet. The first
        // -install1 then prints QWAS7B, passing over the taken name.
        track("/QSYS.LIB/QWAS7A.lib").mkdirs();
        EWASInstalls.main(new String[] {"-install1", eHome});
        // Once product.properties names a library, -install1 prints that name.
        write(eHome + "/properties/product.properties", "was.install.library=QWAS7E\n");
        EWASInstalls.main(new String[] {"-install1", eHome});
        assertEquals("QWAS7B\nQWAS7E\n", out.toString());
    }

    /** -install2 creates the registry and adds the entry; -uninstall removes it and runs the script. */
    @Test
    void embeddableInstallAndUninstall() throws IOException, InterruptedException
    {
        String eHome = home.toString();
        write(eHome + "/properties/version/EWAS.product", "<product>\n  <version>7.0.0.5</version>\n</product>\n");
        write(eHome + "/properties/product.properties", "was.install.library=QWAS7A\n");
        // The script appends its arguments to eHome/calls, so the test can see each call made on
        // uninstall.
        write(eHome + "/bin/_preuninstall", "#!/bin/sh\necho \"$@\" >> " + eHome + "/calls\n");
        new File(eHome + "/bin/_preuninstall").setExecutable(true);
        // track records .nifregistry even though only its parent is created here, so the registry
        // that -install2 writes is deleted afterwards.
        track(NIF).getParentFile().mkdirs();

        EWASInstalls.main(new String[] {"-install2", eHome});
        WASInstalledProduct[] ewas = WASInstallRegistry.getInstalledEWASProducts();
        assertEquals(1, ewas.length);
        assertEquals(WASInstallRegistry.EWAS7, ewas[0].getProduct());
        assertEquals("QWAS7A", ewas[0].getInstallLibrary());
        // Embeddable installs are not counted among the regular installed products.
        assertEquals(0, WASInstallRegistry.getInstalledProducts().length);

        EWASInstalls.main(new String[] {"-uninstall", eHome});
        assertFalse(Files.readString(Path.of(NIF)).contains("<product"));
        // Uninstall runs the script twice, each time with eHome first: once to delete the product
        // library QWAS7A, once for the shared library.
        assertEquals(eHome + " DLTPRDLIB QWAS7A\n" + eHome + " DLTSHRPRDLIB\n", Files.readString(Path.of(eHome, "calls")));
    }

    /** A registry that cannot be copied before it is rewritten is reported and left as it was. */
    @Test
    void registryRewriteFailureIsReported() throws IOException
    {
        nifRegistry(V61, "BASE_NON", "6.1.0.0");
        String before = Files.readString(Path.of(NIF));
        // A directory at the temporary copy's path prevents the copy, so the rewrite must fail and
        // return false.
        track(NIF + ".tmp").mkdirs();
        assertFalse(WASInstallRegistry.addProductToRegistry(home.toString(), "embeddedEXPRESS", "7.0.0.5"));
        assertEquals(before, Files.readString(Path.of(NIF)));
    }
}
