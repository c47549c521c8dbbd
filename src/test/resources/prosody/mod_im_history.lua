-- Hands each chat message that a user sends (one with the app's <bm xmlns="urn:yuerbao:im"> body) to the app's
-- backend, as POST <backend>/im/message?from=uid&to=uid with the stanza as the body, so that the IM history, the
-- recent contacts and the unread count come from real chats. The backend's address ("http://host:port") is the
-- first line of the file "backend" in prosody's data folder, written by whoever starts the backend.
local http = require "net.http";
local jid_split = require "util.jid".split;
local urlencode = require "util.http".urlencode;

local function hand_on(event)
    local stanza = event.stanza;
    if stanza.attr.type ~= "chat" or not stanza:get_child("bm", "urn:yuerbao:im") then
        return;
    end
    local file = io.open(prosody.paths.data .. "/backend");
    if not file then
        return;
    end
    local backend = file:read("*l");
    file:close();
    local from = jid_split(event.origin.full_jid);
    local to = jid_split(stanza.attr.to);
    http.request(backend .. "/im/message?from=" .. urlencode(from) .. "&to=" .. urlencode(to),
        { method = "POST", body = tostring(stanza), headers = { ["Content-Type"] = "application/xml" } },
        function() end);
end

module:hook("pre-message/bare", hand_on, 1);
module:hook("pre-message/full", hand_on, 1);
