-- Prosody (Debian's /usr/bin/prosody) as the server of the app's IM client (com.valsaro.im.xmppsdk):
-- one virtual host "localhost" (the client's BXmppManager.DOMAIN), client port 5222 on loopback,
-- accounts "uid@localhost" whose password is the IM token that minebex.im.token.get hands out.
--   start:   prosody --config src/test/resources/prosody/prosody.cfg.lua &
--   account: prosodyctl --config src/test/resources/prosody/prosody.cfg.lua register <uid> localhost <token>
-- PROSODY_DATA (default /tmp/yuerbao-prosody) holds its data, log and pid; PROSODY_PORT (default 5222) and
-- PROSODY_INTERFACE (default the loopback address) say where it listens.
local here = debug.getinfo(1, "S").source:match("^@(.*/)") or "./"
local var = os.getenv("PROSODY_DATA") or "/tmp/yuerbao-prosody"
os.execute("mkdir -p '" .. var .. "/no-certs'")

run_as_root = true
data_path = var
pidfile = var .. "/prosody.pid"
plugin_paths = { here }
log = { info = var .. "/prosody.log"; error = var .. "/prosody.err" }

interfaces = { os.getenv("PROSODY_INTERFACE") or "127.0.0.1" }
c2s_ports = { tonumber(os.getenv("PROSODY_PORT") or "5222") }
modules_disabled = { "s2s" }
modules_enabled = {
    "roster"; "saslauth"; "disco"; "ping"; "posix";
    "smacks";         -- stream management: the server's ack is the receipt of a sent message
    "offline";        -- messages to a user who is away wait for the next login
    "recent_contact"; -- the app's recent-contact IQ (mod_recent_contact.lua beside this file)
    "im_history";     -- each chat message handed to the backend (mod_im_history.lua beside this file)
}
-- A dropped connection's session ends at once: an app's start is a process of its own that never resumes it, and a
-- kept (hibernating) session would take the messages meant for the user's next sign-in.
smacks_hibernation_time = 0
authentication = "internal_hashed"
storage = "internal"
c2s_require_encryption = false
certificates = var .. "/no-certs"

VirtualHost "localhost"
