-- The app's XMPP server (im.portal-host.example:5222, which can't be had), played by Debian's prosody on 127.0.0.1:
-- chat between users, and the unread counts the app asks for (ModifyPacket), answered by the backend replacement
-- connected as the component modify.im.portal-host.example (XEP-0114, net.drariria.server.XmppComponent).
-- Run from the project root: mkdir -p target/prosody && prosody -F --config stubs/prosody.cfg.lua
-- Data, pid and log go to $PROSODY_DATA (tests set it to their build dir), else target/prosody under the working directory.
-- Accounts: the backend creates them (prosodyctl --config stubs/prosody.cfg.lua register <userId> im.portal-host.example <password>).

local data = ENV_PROSODY_DATA or "target/prosody"
if data:sub(1, 1) ~= "/" then data = require "lfs".currentdir() .. "/" .. data end
data_path = data
pidfile = data .. "/prosody.pid"
log = { info = data .. "/prosody.log" }
certificates = data -- none: no TLS
run_as_root = true

-- Plain c2s on 127.0.0.1, no TLS; the app's password goes in SASL PLAIN.
c2s_ports = { 5222 }
c2s_interfaces = { "127.0.0.1" }
c2s_require_encryption = false
allow_unencrypted_plain_auth = true

-- Only the server this app talks to: no s2s.
modules_enabled = { "saslauth" }
modules_disabled = { "s2s" }

component_ports = { 5347 }
component_interfaces = { "127.0.0.1" }

VirtualHost "im.portal-host.example"

Component "modify.im.portal-host.example"
	component_secret = "drariria-modify"
