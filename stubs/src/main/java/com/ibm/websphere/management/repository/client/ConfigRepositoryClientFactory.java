/*
 * Stand-in for the factory of configuration repository clients. The repository is a directory on
 * this machine; nothing goes over the network:
 * - location=local: rooted at the "was.repository.root" property handed in;
 * - location=remote (the deployment manager's repository): rooted at the directory named by the
 *   system property "dmgr.repository.root"; the host, port and credentials handed in are not used.
 * extract reads the document under the root, getDigest digests the current copy (SHA-256) and
 * modify writes each document's content in place once every digest handed in still matches.
 */
package com.ibm.websphere.management.repository.client;

import com.ibm.websphere.management.exception.AdminException;
import com.ibm.websphere.management.repository.ConfigRepository;
import com.ibm.websphere.management.repository.Document;
import com.ibm.websphere.management.repository.DocumentContentSource;
import com.ibm.websphere.management.repository.DocumentDigest;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Properties;

public class ConfigRepositoryClientFactory
{
    /** System property naming the directory that holds the deployment manager's repository. */
    public static final String REMOTE_ROOT_PROPERTY = "dmgr.repository.root";

    public static ConfigRepository getConfigRepositoryClient(Properties properties) throws AdminException
    {
        String location = properties.getProperty("location");
        String root;
        if ("local".equals(location)) {
            root = properties.getProperty("was.repository.root");
        } else if ("remote".equals(location)) {
            // Here the deployment manager's repository is a local directory named by a JVM system
            // property, unlike the real remote client, which reaches the deployment manager's
            // repository over an administrative connection to that server.
            root = System.getProperty(REMOTE_ROOT_PROPERTY);
        } else {
            throw new AdminException("unknown repository location " + location);
        }
        if (root == null) {
            throw new AdminException("no repository root for location " + location
                    + ("remote".equals(location) ? " (set " + REMOTE_ROOT_PROPERTY + ")" : ""));
        }
        return new DirectoryRepository(new File(root));
    }

    private static class DirectoryRepository implements ConfigRepository
    {
        private final File root;

        DirectoryRepository(File root)
        {
            this.root = root;
        }

        public void initialize(Properties properties) throws AdminException
        {
            if (!root.isDirectory()) {
                throw new AdminException("repository root " + root + " is not a directory");
            }
        }

        public DocumentContentSource extract(String uri) throws AdminException
        {
            byte[] content = read(uri);
            return new DocumentContentSource(new Document(uri, digest(content)),
                    new ByteArrayInputStream(content));
        }

        public DocumentDigest getDigest(String uri) throws AdminException
        {
            return digest(read(uri));
        }

        public void modify(DocumentContentSource[] documents) throws AdminException
        {
            for (DocumentContentSource source : documents) {
                Document document = source.getDocument();
                if (!getDigest(document.getURI()).equals(document.getDigest())) {
                    throw new AdminException("document " + document.getURI()
                            + " has changed in the repository since its digest was taken");
                }
            }
            for (DocumentContentSource source : documents) {
                try {
                    Files.write(new File(root, source.getDocument().getURI()).toPath(),
                            source.getSource().readAllBytes());
                } catch (IOException e) {
                    throw new AdminException("cannot write " + source.getDocument().getURI(), e);
                }
            }
        }

        private byte[] read(String uri) throws AdminException
        {
            File file = new File(root, uri);
            if (!file.isFile()) {
                throw new AdminException("document " + uri + " not found under " + root);
            }
            try {
                return Files.readAllBytes(file.toPath());
            } catch (IOException e) {
                throw new AdminException("cannot read " + uri, e);
            }
        }

        private static DocumentDigest digest(byte[] content)
        {
            try {
                return new DocumentDigest(MessageDigest.getInstance("SHA-256").digest(content));
            } catch (NoSuchAlgorithmException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
